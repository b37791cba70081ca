/*
 * Event with type code 1; Event.isActiveAlarm counts it as an alarm.
 */
package ru.quavenia.uguard.model.event;

public class PowerFaultEvent extends Event {
}
