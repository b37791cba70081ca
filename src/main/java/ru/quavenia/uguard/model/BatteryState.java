/*
 * Battery condition by code; fromInt indexes declaration order, so codes follow it.
 */
package ru.quavenia.uguard.model;

public enum BatteryState {
    NOT_USED,
    DISCONNECTED,
    DISCHARGE_LEVEL2,
    DISCHARGE_LEVEL1,
    OK;

    public static BatteryState fromInt(int i) {
        return values()[i];
    }
}
