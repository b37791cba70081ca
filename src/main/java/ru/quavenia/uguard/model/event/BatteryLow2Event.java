/*
 * Event with type code 3; Event.isActiveAlarm counts it as an alarm.
 */
package ru.quavenia.uguard.model.event;

public class BatteryLow2Event extends Event {
}
