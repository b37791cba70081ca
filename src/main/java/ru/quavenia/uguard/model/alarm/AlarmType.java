/*
 * Alarm categories, with ALL listed beside the single kinds INPUT to BALANCE.
 */
package ru.quavenia.uguard.model.alarm;

public enum AlarmType {
    ALL,
    INPUT,
    POWER_SUPPLY,
    BATTERY,
    CASE,
    TEMP,
    BALANCE
}
