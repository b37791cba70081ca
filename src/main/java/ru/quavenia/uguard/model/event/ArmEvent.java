/*
 * Event with type code 17 in Event.fromType; it carries PartitionEvent's partition number and
 * source.
 */
package ru.quavenia.uguard.model.event;

public class ArmEvent extends PartitionEvent {
}
