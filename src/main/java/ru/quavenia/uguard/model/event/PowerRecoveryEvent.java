/*
 * Event with type code 0, carrying no fields; it is not an alarm.
 */
package ru.quavenia.uguard.model.event;

public class PowerRecoveryEvent extends Event {
}
