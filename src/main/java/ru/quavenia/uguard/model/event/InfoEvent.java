/*
 * Event with type code 10, carrying no fields; it is not an alarm.
 */
package ru.quavenia.uguard.model.event;

public class InfoEvent extends Event {
}
