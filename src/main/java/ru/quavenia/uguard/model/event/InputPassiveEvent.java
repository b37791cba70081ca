/*
 * Event with type code 14; unlike InputActiveEvent, it is not an alarm.
 */
package ru.quavenia.uguard.model.event;

public class InputPassiveEvent extends InputEvent {
}
