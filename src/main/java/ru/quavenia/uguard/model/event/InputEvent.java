/*
 * Base of the input events, with the input number and the partitions that input is linked to.
 */
package ru.quavenia.uguard.model.event;

public abstract class InputEvent extends Event {

    private int inputNumber;
    /**
     * Has four slots, so setPartitionLink accepts partitions 1 to 4; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    private final boolean[] partitionLinks = new boolean[4];

    public int getInputNumber() {
        return inputNumber;
    }

    public void setInputNumber(int inputNumber) {
        this.inputNumber = inputNumber;
    }

    /**
     * Returns the internal array itself, so a caller that writes to it changes this event.
     */
    public boolean[] getPartitionLinks() {
        return partitionLinks;
    }

    // partition is 1-based.
    public void setPartitionLink(int partition, boolean linked) {
        partitionLinks[partition - 1] = linked;
    }
}
