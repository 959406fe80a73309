/*
 * Reversible encoding of a string as Base64 of its UTF-8 bytes without line breaks; decrypt
 * reverses encrypt and falls back to its input when that is not valid Base64.
 */
package com.zalvilix.lib.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * 本地保存密码用的可逆编码 (UTF-8 字节的 Base64)
 */
public class StringEncode {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	/**
	 * 编码, null 与 "" 返回 ""
	 */
	public static String encrypt(String plain) {
		if (plain == null || plain.length() == 0) {
			return "";
		}
		return Base64.encodeToString(plain.getBytes(UTF_8), Base64.NO_WRAP);
	}

	/**
	 * 解码, null 与 "" 返回 ""; 不是编码结果时原样返回
	 */
	public static String decrypt(String cipher) {
		if (cipher == null || cipher.length() == 0) {
			return "";
		}
		try {
			return new String(Base64.decode(cipher, Base64.NO_WRAP), UTF_8);
		} catch (IllegalArgumentException e) {
			// Base64.decode throws IllegalArgumentException on bad characters or padding; plain
			// text that happens to be valid Base64 is still decoded.
			return cipher;
		}
	}
}
