/*
 * Event with type code 12, carrying no fields; it is not an alarm.
 */
package ru.quavenia.uguard.model.event;

public class DeviceRestartEvent extends Event {
}
