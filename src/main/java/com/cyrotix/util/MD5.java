/*
 * Hashes the UTF-8 bytes of a string with MD5 and writes the 16-byte digest as 32 lowercase hex
 * digits.
 */
package com.cyrotix.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a text, as 32 lowercase hex digits.
 */
public class MD5 {

	public static String getMD5(String value) throws NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		byte[] bytes = digest.digest(value.getBytes(Charset.forName("UTF-8")));
		StringBuilder builder = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// High nibble first; masking after the shift drops the sign extension, so byte 0x0a
			// gives "0a" and -1 gives "ff".
			builder.append(Character.forDigit((b >> 4) & 0xf, 16));
			builder.append(Character.forDigit(b & 0xf, 16));
		}
		return builder.toString();
	}
}
