/*
 * Event with type code 6, carrying no fields; it is not an alarm.
 */
package ru.quavenia.uguard.model.event;

public class TempNormalEvent extends Event {
}
