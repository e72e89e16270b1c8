package com.galdador.logger.Utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The text format the app and the content server share for article text and the encrypted cookie:
 * AES/CBC/PKCS5Padding under the MD5 of the password (the same 16 bytes as key and IV), the UTF-8
 * text's cipher bytes given as standard Base64 without line breaks.
 */
public class Aes {
	static byte[] keyOf(String password) {
		return MD5.getHash(password == null ? "" : password);
	}

	static Cipher cipher(int mode, String password) throws Exception {
		byte[] key = keyOf(password);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
		return cipher;
	}

	public static String encrypt(String text, String password) {
		try {
			byte[] data = cipher(Cipher.ENCRYPT_MODE, password).doFinal(text.getBytes(StandardCharsets.UTF_8));
			return java.util.Base64.getEncoder().encodeToString(data);
		} catch (Exception e) {
			return null;
		}
	}

	/** Returns null when the text is empty or is not in this format under this password. */
	public static String decrypt(String text, String password) {
		try {
			byte[] data = java.util.Base64.getMimeDecoder().decode(text);
			return new String(cipher(Cipher.DECRYPT_MODE, password).doFinal(data), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
}
