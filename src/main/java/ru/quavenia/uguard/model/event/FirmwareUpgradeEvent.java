/*
 * Event with type code 13, carrying no fields; it is not an alarm.
 */
package ru.quavenia.uguard.model.event;

public class FirmwareUpgradeEvent extends Event {
}
