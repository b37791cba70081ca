/*
 * One input of a unit as configured and as last read: its number and name, analog and hidden
 * flags, the texts for its active and passive states, the latest InputState and an optional sensor
 * id. MessageProcessor reads the name of the input an alarm points to when labelling its
 * notification.
 */
package ru.quavenia.uguard.model;

public class Input {

    /**
     * Matched against an InputActiveEvent's input number when MessageProcessor looks the input up.
     */
    private final int number;
    private final String name;
    private final boolean analog;
    private final boolean hidden;
    private final String activeStateDescription;
    private final String passiveStateDescription;
    /**
     * The last reading held with the configuration.
     */
    private final InputState state;
    /**
     * Boxed, so it may be null when no sensor is set.
     */
    private final Long sensorId;

    public Input(int number, String name, boolean analog, boolean hidden, String activeStateDescription, String passiveStateDescription, InputState state, Long sensorId) {
        this.number = number;
        this.name = name;
        this.analog = analog;
        this.hidden = hidden;
        this.activeStateDescription = activeStateDescription;
        this.passiveStateDescription = passiveStateDescription;
        this.state = state;
        this.sensorId = sensorId;
    }

    public int getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public boolean isAnalog() {
        return analog;
    }

    public boolean isHidden() {
        return hidden;
    }

    public String getActiveStateDescription() {
        return activeStateDescription;
    }

    public String getPassiveStateDescription() {
        return passiveStateDescription;
    }

    public InputState getState() {
        return state;
    }

    public Long getSensorId() {
        return sensorId;
    }
}
