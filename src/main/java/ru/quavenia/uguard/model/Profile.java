/*
 * Immutable profile of a unit with its number, name, hidden flag and whether it is applied.
 */
package ru.quavenia.uguard.model;

public class Profile {

    /**
     * EventLogAdapter matches this against ProfileAppliedEvent.getProfileNumber to show the name;
     * with no match it shows the number.
     */
    private final int number;
    private final String name;
    private final boolean hidden;
    private final boolean applied;

    public Profile(int number, String name, boolean hidden, boolean applied) {
        this.number = number;
        this.name = name;
        this.hidden = hidden;
        this.applied = applied;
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

    public boolean isApplied() {
        return applied;
    }
}
