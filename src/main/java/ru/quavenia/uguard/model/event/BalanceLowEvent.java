/*
 * Event with type code 4; Event.isActiveAlarm counts it as an alarm.
 */
package ru.quavenia.uguard.model.event;

public class BalanceLowEvent extends Event {
}
