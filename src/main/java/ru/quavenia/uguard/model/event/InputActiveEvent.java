/*
 * Event with type code 15; Event.isActiveAlarm counts it, and it carries InputEvent's input
 * fields.
 */
package ru.quavenia.uguard.model.event;

public class InputActiveEvent extends InputEvent {
}
