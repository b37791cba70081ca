/*
 * Event with type code 21; Event.isActiveAlarm counts it as an alarm.
 */
package ru.quavenia.uguard.model.event;

public class PrimaryAlarmEvent extends Event {
}
