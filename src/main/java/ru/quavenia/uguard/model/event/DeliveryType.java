/*
 * How an event arrived; fromInt maps by ordinal and throws for codes other than 0 and 1.
 */
package ru.quavenia.uguard.model.event;

public enum DeliveryType {
    SMS,
    HTTP;

    public static DeliveryType fromInt(int i) {
        return values()[i];
    }
}
