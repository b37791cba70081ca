/*
 * Partition states, decoded from a stored integer code.
 */
package ru.quavenia.uguard.model;

public enum PartitionState {
    ARM,
    DISARM,
    PROTECT;

    /**
     * Maps the code by ordinal, so 0 is ARM, 1 DISARM and 2 PROTECT; any other code throws
     * ArrayIndexOutOfBoundsException.
     */
    public static PartitionState fromInt(int i) {
        return values()[i];
    }
}
