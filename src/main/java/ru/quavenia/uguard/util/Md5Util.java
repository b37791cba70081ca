/*
 * Hashes a string with MD5 over its ISO-8859-1 bytes and returns the 16-byte digest, or null for
 * null or empty input; a missing algorithm or charset becomes IllegalStateException.
 */
package ru.quavenia.uguard.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

	public static byte[] md5(String s) {
		byte[] result;
		if (TextUtils.isEmpty(s)) {
			result = null;
		} else {
			try {
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				md5.update(s.getBytes("ISO-8859-1"));
				result = md5.digest();
			} catch (NoSuchAlgorithmException | UnsupportedEncodingException ex) {
				throw new IllegalStateException(ex);
			}
		}
		return result;
	}

}
