/*
 * Immutable reading of one input: whether it is active and the voltage measured on it.
 */
package ru.quavenia.uguard.model;

public class InputState {

    private final boolean active;
    private final double voltage;

    public InputState(boolean active, double voltage) {
        this.active = active;
        this.voltage = voltage;
    }

    public boolean isActive() {
        return active;
    }

    public double getVoltage() {
        return voltage;
    }
}
