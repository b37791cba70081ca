/*
 * Event with type code 2; Event.isActiveAlarm counts it as an alarm.
 */
package ru.quavenia.uguard.model.event;

public class BatteryLow1Event extends Event {
}
