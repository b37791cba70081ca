/*
 * A CommResult with no fields; its class alone is the whole answer.
 */
package ru.quavenia.uguard.comm;

public class CommandSuccess extends CommResult {
}
