/*
 * Where a partition change came from. fromInt maps by ordinal, so the order must match the stored
 * codes and the source_types labels.
 */
package ru.quavenia.uguard.model.event;

public enum SourceType {
    BUTTON,
    TOUCH_MEMORY,
    TOUCH_MEMORY_USER,
    DTMF,
    SMS,
    CSD,
    CALL,
    GT_NETWORK,
    SCHEDULER,
    INPUT,
    CCU_SHELL,
    MODBUS,
    UGUARD_NETWORK;

    public static SourceType fromInt(int i) {
        return values()[i];
    }
}
