package com.galdador.logger.Utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 of a text's UTF-8 bytes, as bytes or as lowercase hex. */
public class MD5 {
	public static byte[] getHash(String input) {
		try {
			return MessageDigest.getInstance("MD5").digest(input.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getHashString(String input) {
		StringBuilder hex = new StringBuilder();
		for (byte b : getHash(input))
			hex.append(String.format("%02x", b & 0xFF));
		return hex.toString();
	}
}
