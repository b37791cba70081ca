/*
 * Event with type code 5; Event.isActiveAlarm counts it as an alarm.
 */
package ru.quavenia.uguard.model.event;

public class TempLowEvent extends Event {
}
