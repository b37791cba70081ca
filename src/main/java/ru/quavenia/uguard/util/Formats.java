/*
 * Converts between byte arrays and uppercase hex text, and formats millisecond timestamps as
 * day.month.year hour:minute:second in the default time zone.
 */
package ru.quavenia.uguard.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class Formats {
	public static String toHex(byte[] bytes) {
		return toHex(bytes, 0, bytes.length);
	}

	public static String toHex(byte[] bytes, int offset, int length) {
		StringBuilder result = new StringBuilder();
		// Each byte is masked to unsigned and written as two uppercase digits, so {0x0A, (byte)
		// 0xFF} gives "0AFF".
		for (int i = offset; i < offset + length; ++i) {
			result.append(String.format("%02X", bytes[i] & 0xff));
		}
		return result.toString();
	}

	public static byte[] fromHex(String value) {
		int len = value.length();
		// Odd length or any non-hex character throws IllegalStateException; digits of either case
		// are accepted, so "0aFF" gives {0x0A, (byte) 0xFF}.
		if (len % 2 != 0) {
			throw new IllegalStateException();
		}
		byte[] result = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			result[i / 2] = (byte) ((hexValue(value.charAt(i)) << 4)
					| hexValue(value.charAt(i + 1)));
		}
		return result;
	}

	private static int hexValue(char ch) {
		int result = Character.digit(ch, 16);
		if (result == -1) {
			throw new IllegalStateException();
		}
		return result;
	}

	public static DateFormat createTimestampFormat() {
		// Each call creates a new instance because SimpleDateFormat keeps mutable state while
		// formatting, and the caller owns it.
		return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	}

	public static String formatTimestamp(DateFormat dateFormat, long timestamp) {
		return dateFormat.format(new Date(timestamp));
	}
}
