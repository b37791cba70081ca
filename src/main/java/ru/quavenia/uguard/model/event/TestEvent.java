/*
 * Event with type code 9, carrying no fields; it is not an alarm.
 */
package ru.quavenia.uguard.model.event;

public class TestEvent extends Event {
}
