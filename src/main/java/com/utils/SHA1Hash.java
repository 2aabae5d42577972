package com.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 digest of a byte array, written as text.
 */
public class SHA1Hash {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * Returns the SHA-1 of the bytes as 40 lower-case hexadecimal digits.
	 */
	public static String hash(byte[] data) {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform provides SHA-1.
			throw new RuntimeException(e);
		}
		byte[] digest = md.digest(data);
		char[] out = new char[digest.length * 2];
		for (int i = 0; i < digest.length; i++) {
			out[2 * i] = HEX[(digest[i] >> 4) & 0x0f];
			out[2 * i + 1] = HEX[digest[i] & 0x0f];
		}
		return new String(out);
	}
}
