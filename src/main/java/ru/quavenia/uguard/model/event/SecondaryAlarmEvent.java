/*
 * Event with type code 22; Event.isActiveAlarm counts it as an alarm.
 */
package ru.quavenia.uguard.model.event;

public class SecondaryAlarmEvent extends Event {
}
