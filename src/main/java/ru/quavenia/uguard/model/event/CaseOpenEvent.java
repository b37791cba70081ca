/*
 * Event with type code 8; Event.isActiveAlarm counts it as an alarm.
 */
package ru.quavenia.uguard.model.event;

public class CaseOpenEvent extends Event {
}
