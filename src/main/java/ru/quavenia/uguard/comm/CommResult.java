package ru.quavenia.uguard.comm;

/**
 * The channel chosen for a command: SMS (CommandSuccess) or HTTP (CommandDataResult).
 */
public abstract class CommResult {
}
