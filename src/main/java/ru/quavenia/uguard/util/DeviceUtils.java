/*
 * Helpers for raw device data: they turn flag integers, ADC readings and byte fields into
 * booleans, volts and tenths, decode zero-terminated byte strings, and map a reported model and
 * modification plus input and partition counts to a DeviceType. The phone helpers form a chain:
 * findMatchingInfo calls phoneNumbersMatch, which first validates both numbers against
 * PHONE_PATTERN and then either demands exact equality or compares a trailing run of characters
 * whose length matchLength chooses. All methods are static, and the only shared state is the two
 * compiled patterns.
 */
package ru.quavenia.uguard.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.regex.Pattern;

import ru.quavenia.uguard.model.DeviceInfo;
import ru.quavenia.uguard.model.UnitInfo;
import ru.quavenia.uguard.model.DeviceType;

public final class DeviceUtils {

	/**
	 * Like isOn, isEnabled, isActive and isNonZero, any nonzero value counts as true, so a mask of
	 * 0x100 gives the same answer as 0x1.
	 */
	public static boolean isSet(int bitmask) {
		return bitmask != 0;
	}

	public static boolean isOn(int bitmask) {
		return bitmask != 0;
	}

	public static boolean isEnabled(int bitmask) {
		return bitmask != 0;
	}

	public static boolean isActive(int bitmask) {
		return bitmask != 0;
	}

	/**
	 * Keeps the low 12 bits and scales 0..4095 onto 0..10: 4095 gives 10.0 and 2048 gives about
	 * 5.001, while higher bits are dropped, so 0x1FFF also gives 10.0.
	 */
	public static double adcToVolts(int value) {
		return (double) (value & 0xfff) / 4095 * 10;
	}

	public static boolean isNonZero(int bitmask) {
		return bitmask != 0;
	}

	/**
	 * The byte is read as unsigned before dividing, so (byte) 0xFF gives 25.5 rather than -0.1.
	 */
	public static double unsignedByteToTenth(byte value) {
		return (double) (value & 0xff) / 10;
	}

	/**
	 * Returns null when the level exceeds maxVersionCode or the model or modification is not listed.
	 * Names compare ignoring case, and the model is checked first because the same modification
	 * names map to different types under each model.
	 */
	public static DeviceType findDeviceType(DeviceInfo deviceInfo, int maxVersionCode) {
		DeviceType deviceType = null;
		// A version code above the limit returns null before any name is read.
		if (deviceInfo.getVersionCode() <= maxVersionCode) {
			// Model and modification must be non-null because equalsIgnoreCase is called on them;
			// the two counts may be null and are checked before use.
			String model = deviceInfo.getDeviceType();
			String modification = deviceInfo.getDeviceModification();
			Integer inputsCount = deviceInfo.getInputsCount();
			Integer partitionsCount = deviceInfo.getPartitionsCount();
			// A modification not listed under a listed model falls through every branch and leaves
			// the result null.
			if (model.equalsIgnoreCase("CCU825")) {
				if (modification.equalsIgnoreCase("H")) {
					deviceType = DeviceType.CCU825_H;
				} else if (modification.equalsIgnoreCase("H+E011")) {
					deviceType = DeviceType.CCU825_H_E011;
				} else if (modification.equalsIgnoreCase("MZ")) {
					deviceType = DeviceType.CCU825_MZ;
				} else if (modification.equalsIgnoreCase("MZ+E011")) {
					deviceType = DeviceType.CCU825_MZ_E011;
				} else if (modification.equalsIgnoreCase("S")) {
					deviceType = DeviceType.CCU825_S;
				} else if (modification.equalsIgnoreCase("S+E011")) {
					deviceType = DeviceType.CCU825_S_E011;
				} else if (modification.equalsIgnoreCase("SZ")) {
					deviceType = DeviceType.CCU825_SZ;
				} else if (modification.equalsIgnoreCase("SZ+E011")) {
					deviceType = DeviceType.CCU825_SZ_E011;
				} else if (modification.equalsIgnoreCase("B")) {
					deviceType = DeviceType.CCU825_B;
				} else if (modification.equalsIgnoreCase("H-DROID")) {
					deviceType = DeviceType.CCU825_H_DROID;
				} else if (modification.equalsIgnoreCase("MZ-DROID")) {
					deviceType = DeviceType.CCU825_MZ_DROID;
				} else if (modification.equalsIgnoreCase("ST2")) {
					deviceType = DeviceType.CCU825_ST2;
				} else if (modification.equalsIgnoreCase("ST3")) {
					deviceType = DeviceType.CCU825_ST3;
				} else if (modification.equalsIgnoreCase("ST4")) {
					deviceType = DeviceType.CCU825_ST4;
				} else if (modification.equalsIgnoreCase("S+232")) {
					deviceType = DeviceType.CCU825_S_232;
				} else if (modification.equalsIgnoreCase("S+485")) {
					deviceType = DeviceType.CCU825_S_485;
				} else if (modification.equalsIgnoreCase("SM")) {
					deviceType = DeviceType.CCU825_SM;
				} else if (modification.equalsIgnoreCase("H+E011D")) {
					deviceType = DeviceType.CCU825_H_E011_DROID;
				} else if (modification.equalsIgnoreCase("MZ+E011D")) {
					deviceType = DeviceType.CCU825_MZ_E011_DROID;
				} else if (modification.equalsIgnoreCase("S-DROID")) {
					deviceType = DeviceType.CCU825_S_DROID;
				} else if (modification.equalsIgnoreCase("S+E011D")) {
					deviceType = DeviceType.CCU825_S_E011_DROID;
				} else if (modification.equalsIgnoreCase("SZ-DROID")) {
					deviceType = DeviceType.CCU825_SZ_DROID;
				} else if (modification.equalsIgnoreCase("SZ+E011D")) {
					deviceType = DeviceType.CCU825_SZ_E011_DROID;
				} else if (modification.equalsIgnoreCase("B-DROID")) {
					deviceType = DeviceType.CCU825_B_DROID;
				} else if (modification.equalsIgnoreCase("ST2D")) {
					deviceType = DeviceType.CCU825_ST2_DROID;
				} else if (modification.equalsIgnoreCase("ST3D")) {
					deviceType = DeviceType.CCU825_ST3_DROID;
				} else if (modification.equalsIgnoreCase("ST4D")) {
					deviceType = DeviceType.CCU825_ST4_DROID;
				} else if (modification.equalsIgnoreCase("S+232D")) {
					deviceType = DeviceType.CCU825_S_232_DROID;
				} else if (modification.equalsIgnoreCase("S+485D")) {
					deviceType = DeviceType.CCU825_S_485_DROID;
				} else if (modification.equalsIgnoreCase("SM-DROID")) {
					deviceType = DeviceType.CCU825_SM_DROID;
				} else if (modification.equalsIgnoreCase("HP")) {
					deviceType = DeviceType.CCU825_HP;
				} else if (modification.equalsIgnoreCase("HP+E011")) {
					deviceType = DeviceType.CCU825_HP_E011;
				} else if (modification.equalsIgnoreCase("MZP")) {
					deviceType = DeviceType.CCU825_MZP;
				} else if (modification.equalsIgnoreCase("MZP+E011")) {
					deviceType = DeviceType.CCU825_MZP_E011;
				} else if (modification.equalsIgnoreCase("GATE")) {
					// Only an inputs count of exactly 1 << 4 selects the E011 variant; null or any
					// other value gives the plain type.
					if (inputsCount == null) {
						deviceType = DeviceType.CCU825_GATE;
					} else if (inputsCount == 1 << 4) {
						deviceType = DeviceType.CCU825_GATE_E011;
					} else {
						deviceType = DeviceType.CCU825_GATE;
					}
				} else if (modification.equalsIgnoreCase("HOME")) {
					// Same rule as GATE: only exactly 16 inputs pick the E011 variant.
					if (inputsCount != null && inputsCount == 1 << 4) {
						deviceType = DeviceType.CCU825_HOME_E011;
					} else {
						deviceType = DeviceType.CCU825_HOME;
					}
				} else if (modification.equalsIgnoreCase("HOME+")) {
					// The two counts choose variants independently: 1 << 4 inputs add E011 and
					// 4 partitions add MZ; a null count adds nothing.
					if (inputsCount != null && inputsCount == 1 << 4) {
						if (partitionsCount != null && partitionsCount == 4) {
							deviceType = DeviceType.CCU825_HOME_PLUS_MZ_E011;
						} else {
							deviceType = DeviceType.CCU825_HOME_PLUS_E011;
						}
					} else {
						if (partitionsCount != null && partitionsCount == 4) {
							deviceType = DeviceType.CCU825_HOME_PLUS_MZ;
						} else {
							deviceType = DeviceType.CCU825_HOME_PLUS;
						}
					}
				} else if (modification.equalsIgnoreCase("PLC")) {
					// Same two independent choices as HOME+, for example 16 inputs with 2
					// partitions give PLC_E011 and null inputs with 4 partitions give PLC_MZ.
					if (inputsCount != null && inputsCount == 1 << 4) {
						if (partitionsCount != null && partitionsCount == 4) {
							deviceType = DeviceType.CCU825_PLC_MZ_E011;
						} else {
							deviceType = DeviceType.CCU825_PLC_E011;
						}
					} else {
						if (partitionsCount != null && partitionsCount == 4) {
							deviceType = DeviceType.CCU825_PLC_MZ;
						} else {
							deviceType = DeviceType.CCU825_PLC;
						}
					}
				}
			} else if (model.equalsIgnoreCase("CCU422")) {
				// CCU422 modifications map one to one by name, and the input and partition counts
				// are not consulted.
				if (modification.equalsIgnoreCase("LT")) {
					deviceType = DeviceType.CCU422_LT;
				} else if (modification.equalsIgnoreCase("LC")) {
					deviceType = DeviceType.CCU422_LC;
				} else if (modification.equalsIgnoreCase("S")) {
					deviceType = DeviceType.CCU422_S;
				} else if (modification.equalsIgnoreCase("LT-DROID")) {
					deviceType = DeviceType.CCU422_LT_DROID;
				} else if (modification.equalsIgnoreCase("LC-DROID")) {
					deviceType = DeviceType.CCU422_LC_DROID;
				} else if (modification.equalsIgnoreCase("S-DROID")) {
					deviceType = DeviceType.CCU422_S_DROID;
				} else if (modification.equalsIgnoreCase("ARISTON")) {
					deviceType = DeviceType.CCU422_ARISTON;
				} else if (modification.equalsIgnoreCase("H")) {
					deviceType = DeviceType.CCU422_H;
				} else if (modification.equalsIgnoreCase("GATE")) {
					deviceType = DeviceType.CCU422_GATE;
				} else if (modification.equalsIgnoreCase("LITE")) {
					deviceType = DeviceType.CCU422_LITE;
				} else if (modification.equalsIgnoreCase("HOME")) {
					deviceType = DeviceType.CCU422_HOME;
				}
			}
		}
		return deviceType;
	}

	public static String decodeCString(byte[] bytes, int offset, int length) {
		String result;
		// limit is the byte count before the first zero inside the window, or the whole length
		// when there is none; {0x41, 0x42, 0, 0x43} at offset 0 with length 4 gives 2 and the
		// result "AB".
		int limit = cStringLength(bytes, offset, length);
		if (limit <= 0) {
			result = "";
		} else {
			String charsetName;
			// Otherwise ISO-8859-1 is used; every Java platform must support it, and it maps each
			// byte to one character.
			if (Charset.isSupported("windows-1251")) {
				charsetName = "windows-1251";
			} else {
				charsetName = "ISO-8859-1";
			}
			try {
				result = new String(bytes, offset, limit, charsetName);
			} catch (UnsupportedEncodingException ignore) {
				result = "";
			}
		}
		return result;
	}

	private static int cStringLength(byte[] bytes, int offset, int length) {
		// Scans offset through offset + length - 1, so the caller must keep that window inside the
		// array; a zero at offset itself returns 0, which decodeCString turns into an empty
		// string.
		int maxpos = offset + length - 1;
		for (int p = offset; p <= maxpos; ++p) {
			byte b = bytes[p];
			if (b == 0) {
				length = p - offset;
				break;
			}
		}
		return length;
	}

	public static boolean isImei(String imei) {
		// The whole value must be exactly 15 digits; null or empty is rejected before the pattern
		// runs.
		return !TextUtils.isEmpty(imei) && IMEI_PATTERN.matcher(imei).matches();
	}

	public static boolean isPhoneNumber(String phone) {
		return !TextUtils.isEmpty(phone) && PHONE_PATTERN.matcher(phone).matches();
	}

	public static UnitInfo findMatchingInfo(UnitInfo[] knownUnits, String deviceNumber) {
		UnitInfo result = null;
		// Returns the first unit in array order whose phone matches, or null when none does or the
		// array is empty; a unit with an invalid phone never matches.
		for (UnitInfo unit : knownUnits) {
			if (DeviceUtils.phoneNumbersMatch(unit.getPhone(), deviceNumber)) {
				result = unit;
				break;
			}
		}
		return result;
	}

	// international numbers must be equal; otherwise the trailing digits are compared
	public static boolean phoneNumbersMatch(String phone1, String phone2) {
		boolean result = false;
		// Both values must pass PHONE_PATTERN, so null, empty or malformed input yields false.
		if (bothArePhoneNumbers(phone1, phone2)) {
			if (bothInternational(phone1, phone2)) {
				result = phone1.equals(phone2);
			} else {
				// Example: +15550001111 against 5550001111 gets matchLength 10 from the local
				// number, so the start positions are 2 and 0, both tails read 5550001111, and the
				// numbers match.
				int matchLength = matchLength(phone1, phone2);
				int pos1 = phone1.length() - matchLength;
				int pos2 = phone2.length() - matchLength;
				// A negative start means the international number is shorter than the tail
				// required from the local one; for example a 12-digit local number against
				// +1234567 needs 10 characters from 8, so the result stays false.
				if (pos1 >= 0 && pos2 >= 0) {
					result = phone1.regionMatches(pos1, phone2, pos2, matchLength);
				}
			}
		}
		return result;
	}

	/**
	 * Because matches() must consume the whole input, this accepts 7 to 15 digits, optionally
	 * preceded by a single plus sign.
	 */
	private static final Pattern PHONE_PATTERN = Pattern.compile("^(\\+\\d{7,15})|(\\d{7,15})$");
	private static final Pattern IMEI_PATTERN = Pattern.compile("^\\d{15}$");

	private static boolean startsWithPlus(String phone) {
		return phone.startsWith("+");
	}

	private static boolean isLocalNumber(String phone) {
		return !startsWithPlus(phone);
	}

	private static boolean bothArePhoneNumbers(String phone1, String phone2) {
		return isPhoneNumber(phone1) && isPhoneNumber(phone2);
	}

	private static boolean bothInternational(String phone1, String phone2) {
		return startsWithPlus(phone1) && startsWithPlus(phone2);
	}

	private static boolean bothLocal(String phone1, String phone2) {
		return isLocalNumber(phone1) && isLocalNumber(phone2);
	}

	private static int matchLength(String phone1, String phone2) {
		int result;
		// Two local numbers compare over the shorter length, so 1234567 matches 5551234567 on
		// their last seven digits.
		if (bothLocal(phone1, phone2)) {
			result = Math.min(phone1.length(), phone2.length());
		} else if (isLocalNumber(phone1)) {
			result = cappedLength(phone1);
		} else {
			result = cappedLength(phone2);
		}
		return result;
	}

	private static int cappedLength(String s) {
		int result = s.length();
		if (result > 10) {
			result = 10;
		}
		return result;
	}
}
