/*
 * Hashes a string's UTF-8 bytes with MD5 and renders the 16-byte digest as 32 lowercase hex
 * characters.
 */
package com.zalvilix.lib.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 工具
 */
public class MD5UtilBase {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * 32 位小写十六进制 MD5; null 按 "" 计算
	 */
	public static String getMd5(String str) {
		if (str == null) {
			str = "";
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(str.getBytes(Charset.forName("UTF-8")));
			char[] out = new char[bytes.length * 2];
			for (int i = 0; i < bytes.length; i++) {
				// Writes the high nibble first; & 0x0f removes the sign extension of negative
				// bytes, e.g. byte -1 gives "ff".
				out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
				out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
			}
			return new String(out);
		} catch (NoSuchAlgorithmException e) {
			// If no MD5 digest is available, the result is a decimal hash code rather than 32 hex
			// characters.
			return String.valueOf(str.hashCode());
		}
	}
}
