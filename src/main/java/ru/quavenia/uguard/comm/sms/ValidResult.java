/*
 * Successful parse outcome that carries the decoded frame payload bytes.
 */
package ru.quavenia.uguard.comm.sms;

public final class ValidResult extends ParseResult {
	private final byte[] payload;

	public ValidResult(byte[] payload) {
		this.payload = payload;
	}

	public byte[] getPayload() {
		return payload;
	}

}
