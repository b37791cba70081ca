/*
 * Chooses which single value PacketLogAdapter decodes from each stored packet.
 */
package ru.quavenia.uguard.model;

public enum PacketLogType {
    INPUT,
    OUTPUT,
    POWER_SUPPLY,
    BATTERY,
    TEMP,
    BALANCE
}
