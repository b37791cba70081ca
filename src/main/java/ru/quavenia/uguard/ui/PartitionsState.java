/*
 * Enum of three per-partition choices: NOP, DISARM and ARM.
 */
package ru.quavenia.uguard.ui;

enum PartitionsState { NOP, DISARM, ARM }
