/*
 * Builds the raw command byte arrays that are then framed and sent. Every array starts with 1, the
 * second byte selects the command, and the remaining bytes carry its arguments.
 */
package ru.quavenia.uguard.comm.sms;

import java.util.Arrays;

import ru.quavenia.uguard.model.PartitionState;

/**
 * Builds the byte-array command payloads sent to a guard.
 * 
 */
public final class SmsCommands {
	private SmsCommands() {
	}

	public static byte[] deviceInfoRequestCommand() {
		return new byte[] { 1, 0 };
	}

	public static byte[] stateRequestCommand() {
		return new byte[] { 1, 1 };
	}

	public static byte[] actionCommand(PartitionState state) {
		return new byte[] { 1, 2, actionCode(state) };
	}

	public static byte[] multiActionCommand(PartitionState[] states) {
		if (states.length != 4) {
			throw new IllegalArgumentException();
		}
		return new byte[] { 1, 2, packActions(states) };
	}

	/**
	 * ARM, DISARM and PROTECT map to 1, 2 and 3; null or any other state yields 0.
	 */
	public static byte actionCode(PartitionState state) {
		int action = 0;
		if (state != null) {
			switch (state) {
			case ARM:
				action = 1;
				break;
			case DISARM:
				action = 2;
				break;
			case PROTECT:
				action = 3;
				break;
			}
		}
		return (byte) action;
	}

	public static byte packActions(PartitionState[] partitions) {
		assert partitions.length == 4;
		byte result = 0;
		for (int i = 0; i < partitions.length; i++) {
			if (partitions[i] != null) {
				if (partitions[i] == PartitionState.PROTECT) {
					throw new IllegalStateException();
				}
				// Partition i takes bits 2i and 2i+1: ARM is 1, any other non-null state is 2, and
				// null leaves 00. For example, [ARM, null, DISARM, null] gives 1 | (2 << 4) =
				// 0x21.
				result |= ((partitions[i] == PartitionState.ARM ? 1 : 2) & 0x3) << (i * 2);
			}
		}
		return result;
	}

	public static byte[] outputCommand(int output, boolean on) {
		assert output >= 1 && output <= 7;
		byte[] command = new byte[9];
		Arrays.fill(command, (byte) 0);
		command[0] = 1;
		command[1] = 3;
		// Output 1..7 maps to index 2..8, where on is 1 and off is 2; the other outputs stay 0.
		command[2 + (output - 1)] = on ? (byte) 1 : (byte) 2;
		return command;
	}

	public static byte[] outputsCommand(Boolean[] outputs) {
		assert outputs.length == 7;
		byte[] command = new byte[9];
		command[0] = 1;
		command[1] = 3;
		for (int i = 0; i < outputs.length; i++) {
			if (outputs[i] == null) {
				command[2 + i] = 0;
			} else {
				command[2 + i] = outputs[i] ? (byte) 1 : (byte) 2;
			}
		}
		return command;
	}

	public static byte[] applyProfileCommand(int profileNumber) {
		// Profile numbers are sent zero-based: profile 1 becomes 0, and profile 0 wraps to 0xff.
		return new byte[] { 1, 0x0e, (byte) ((profileNumber - 1) & 0xff) };
	}
}
