/*
 * Immutable description of one output: its number, its name, its relay and hidden flags, the texts
 * shown for its on and off states, and its last known state. OutputListItem and OutputItem display
 * it. PacketLogAdapter looks an output up by number and pairs it with a state taken from a stored
 * packet.
 */
package ru.quavenia.uguard.model;

public class Output {

    private final int number;
    private final String name;
    private final boolean relay;
    private final boolean hidden;
    private final String onStateDescription;
    private final String offStateDescription;
    /**
     * Boxed so it can be null when the state is unknown; OutputListItem.stateOf then returns null
     * instead of a description.
     */
    private final Boolean state;

    public Output(int number, String name, boolean relay, boolean hidden, String onStateDescription, String offStateDescription, Boolean state) {
        this.number = number;
        this.name = name;
        this.relay = relay;
        this.hidden = hidden;
        this.onStateDescription = onStateDescription;
        this.offStateDescription = offStateDescription;
        this.state = state;
    }

    public int getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public boolean isRelay() {
        return relay;
    }

    public boolean isHidden() {
        return hidden;
    }

    public String getOnStateDescription() {
        return onStateDescription;
    }

    public String getOffStateDescription() {
        return offStateDescription;
    }

    public Boolean getState() {
        return state;
    }
}
