package ru.quavenia.uguard.comm;

/**
 * What the app does when the unit calls.
 */
public enum IncomingCallAction {
    NONE,
    UPDATE_BY_CUSTOM_HOST;

    public static IncomingCallAction fromInt(int i) {
        return values()[i];
    }
}
