/*
 * Event with type code 11, carrying no fields; it is not an alarm.
 */
package ru.quavenia.uguard.model.event;

public class DeviceOnEvent extends Event {
}
