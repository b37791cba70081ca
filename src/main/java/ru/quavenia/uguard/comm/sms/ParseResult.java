/*
 * Common base for parse outcomes; the package-private constructor keeps every subclass inside this
 * package.
 */
package ru.quavenia.uguard.comm.sms;

public abstract class ParseResult {

	ParseResult() {
	}

}
