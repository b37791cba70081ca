package ru.quavenia.uguard.comm.sms;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import ru.quavenia.uguard.util.codec.Checksum;
import ru.quavenia.uguard.util.codec.Compressor;
import ru.quavenia.uguard.util.codec.StreamCipher;

/**
 * A utility for framing/deframing data over SMS.
 * <ul>
 * <li>Compresses a frame if it gets shorter.</li>
 * <li>Encrypts data on sending and decrypts it on receiving.</li>
 * <li>Prepends frame info about compression.</li>
 * <li>Prepends frame length.</li>
 * <li>Computes and appends frame checksum.</li>
 * </ul>
 * 
 * Resultant frame is:
 * 
 * <pre>
 * struct frame {
 * 	uint8_t id; // 0x4
 *  uint8_t compression; // 0/1
 *  uint16_t length; // LE 
 *  uint8_t[length] data; // encrypted/compressed
 *  uint16_t checksum; // LE
 * }
 * </pre>
 * 
 * Encryption/decryption is executed if key is not null.
 * 
 */

public final class SmsFrame {

	/**
	 * Constructs a frame from a data array.
	 * 
	 * @param payload
	 *            data
	 * @param key
	 *            encryption key
	 * @return a frame byte array, or null for empty data
	 */
	public static byte[] buildFrame(byte[] payload, byte[] key) {
		if (payload == null || payload.length < 1) {
			return null;
		}

		byte[] transformed = Compressor.compress(payload);
		boolean compressed = transformed.length < payload.length;
		if (!compressed) {
			transformed = payload;
		}

		if (key != null) {
			transformed = StreamCipher.encrypt(transformed, key);
		}

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		stream.write(4); // id
		stream.write(compressed ? 1 : 0);
		writeChunk(stream, transformed);
		appendChecksum(stream);

		return stream.toByteArray();
	}

	private static void writeChunk(ByteArrayOutputStream stream, byte[] chunk) {
		int len = chunk.length;
		stream.write(len & 0xff);
		stream.write((len >>> 8) & 0xff);
		try {
			stream.write(chunk);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void appendChecksum(ByteArrayOutputStream stream) {
		int sum = Checksum.compute(stream.toByteArray());
		stream.write(sum & 0xff);
		stream.write((sum >>> 8) & 0xff);
	}

	/**
	 * Parses a frame into data array.
	 * 
	 * @param frame
	 *            a frame bytes
	 * @param key
	 *            encryption key
	 * @return a ValidResult with the data, or an InvalidResult on failure
	 */
	public static ParseResult parseFrame(byte[] frame, byte[] key) {
		if (!isValidFrame(frame)) {
			return new InvalidResult();
		}
		int options = frame[1] & 0xff;
		byte[] body = new byte[readLength(frame)];
		System.arraycopy(frame, 4, body, 0, body.length);

		if (key != null) {
			body = StreamCipher.decrypt(body, key);
		}

		if ((options & 1) != 0) {
			body = Compressor.decompress(body);
		}

		return new ValidResult(body);
	}

	private static boolean isValidFrame(byte[] frame) {
		if (frame == null || frame.length < 7) {
			return false;
		}

		int len = frame.length;
		int sum = (frame[len - 1] & 0xff) << 8 | (frame[len - 2] & 0xff);
		if (sum != Checksum.compute(frame, 0, len - 2)) {
			return false;
		}

		if (frame[0] != 4) {
			return false;
		}

		int length = readLength(frame);
		if (length < 1 || (length + 4 + 2) != len) {
			return false;
		}
		return true;
	}

	private static int readLength(byte[] frame) {
		return (frame[3] & 0xff) << 8 | (frame[2] & 0xff);
	}
}
