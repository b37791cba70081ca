/*
 * Marks a failed frame parse; unlike the success variant, it carries no data.
 */
package ru.quavenia.uguard.comm.sms;

public final class InvalidResult extends ParseResult {

}
