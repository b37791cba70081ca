/*
 * Event with type code 18 in Event.fromType; it carries PartitionEvent's partition fields.
 */
package ru.quavenia.uguard.model.event;

public class DisarmEvent extends PartitionEvent {
}
