/*
 * String checks and conversions: an emptiness test, path joining, UTF-8 decoding, and regex tests
 * for an 11-digit number starting with 1 and for CJK ideographs in U+4E00 to U+9FA5.
 */
package com.zalvilix.lib.utils;

import java.nio.charset.Charset;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtilBase {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	/** 大陆手机号: 1 开头的 11 位数字 */
	private static final Pattern PHONE_PATTERN = Pattern.compile("^1\\d{10}$");

	/** 中文字符 */
	private static final Pattern CHINESE_PATTERN = Pattern.compile("[\u4e00-\u9fa5]");

	/**
	 * null 或 "" 返回 true (不做 trim)
	 */
	public static boolean stringIsEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 拼接路径 dir + "/" + name, 不重复分隔符; 从不返回 null
	 */
	public static String combinePath(String dir, String name) {
		if (name == null) {
			name = "";
		}
		if (stringIsEmpty(dir)) {
			return name;
		}
		// Exactly one slash joins the parts, e.g. ("a/", "/b") gives "a/b" and ("a", "b") gives
		// "a/b"; doubled slashes inside either part are kept.
		boolean dirEnds = dir.endsWith("/");
		boolean nameStarts = name.startsWith("/");
		if (dirEnds && nameStarts) {
			return dir + name.substring(1);
		} else if (dirEnds || nameStarts) {
			return dir + name;
		}
		return dir + "/" + name;
	}

	/**
	 * 以 UTF-8 解码, null 返回 ""
	 */
	public static String bytesToString(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		return new String(bytes, UTF_8);
	}

	/**
	 * 是否是手机号
	 */
	public static boolean isPhone(String str) {
		// matches requires the whole string to fit the pattern, so surrounding spaces fail.
		return str != null && PHONE_PATTERN.matcher(str).matches();
	}

	/**
	 * 是否包含中文字符
	 */
	public static boolean isChinese(String str) {
		// find succeeds on a single ideograph anywhere, unlike UtilityBase.isHanzi, which requires
		// every char to be one.
		return str != null && CHINESE_PATTERN.matcher(str).find();
	}
}
