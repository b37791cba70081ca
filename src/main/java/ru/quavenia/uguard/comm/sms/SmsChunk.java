/*
 * Immutable pair of message text and a millisecond timestamp, used when joining bodies per unit.
 */
package ru.quavenia.uguard.comm.sms;

class SmsChunk {
	private final String text;
	private final long timestamp;

	SmsChunk(String text, long timestamp) {
		this.text = text;
		this.timestamp = timestamp;
	}

	public String getText() {
		return text;
	}

	public long getTimestamp() {
		return timestamp;
	}

}
