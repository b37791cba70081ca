/*
 * Immutable partition of a unit with its number, name, hidden flag and state.
 */
package ru.quavenia.uguard.model;

public class Partition {

    /**
     * EventLogAdapter matches this against a PartitionEvent's number to show the name; with no
     * match it shows the number itself.
     */
    private final int number;
    private final String name;
    private final boolean hidden;
    private final PartitionState state;

    public Partition(int number, String name, boolean hidden, PartitionState state) {
        this.number = number;
        this.name = name;
        this.hidden = hidden;
        this.state = state;
    }

    public int getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public boolean isHidden() {
        return hidden;
    }

    public PartitionState getState() {
        return state;
    }
}
