/*
 * Event with type code 19 in Event.fromType; it carries PartitionEvent's partition fields.
 */
package ru.quavenia.uguard.model.event;

public class ProtectEvent extends PartitionEvent {
}
