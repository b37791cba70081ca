/*
 * Event with type code 7; Event.isActiveAlarm counts it as an alarm.
 */
package ru.quavenia.uguard.model.event;

public class TempHighEvent extends Event {
}
