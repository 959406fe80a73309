/*
 * Formats, parses and shifts dates with SimpleDateFormat in the default locale. Every method
 * accepts null and reports failure as "", null or 0 instead of throwing. getLongTimesByString
 * builds on dateFromString, and getStandardTime builds on stringFromDate.
 */
package com.zalvilix.lib.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具 (默认 Locale)
 */
public class DateUtilBase {

	/** getStandardTime 的输出格式 */
	private static final String STANDARD_PATTERN = "yyyy-MM-dd HH:mm";

	/**
	 * 按格式输出日期, date 为 null 时返回 ""
	 */
	public static String stringFromDate(Date date, String pattern) {
		if (date == null || pattern == null) {
			return "";
		}
		// A new formatter is created per call because SimpleDateFormat instances are not
		// thread-safe.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	/**
	 * 按格式解析日期, 失败返回 null
	 */
	public static Date dateFromString(String str, String pattern) {
		if (str == null || pattern == null) {
			return null;
		}
		try {
			// Surrounding spaces are trimmed, and parse reads from the start without requiring the
			// whole text, so text that follows a valid date is ignored.
			return new SimpleDateFormat(pattern, Locale.getDefault()).parse(str.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 按格式解析为毫秒数, 失败返回 0
	 */
	public static long getLongTimesByString(String str, String pattern) {
		Date date = dateFromString(str, pattern);
		// A failed parse gives 0, which cannot be told apart from the epoch itself.
		return date == null ? 0 : date.getTime();
	}

	/**
	 * 日期加减若干月
	 */
	public static Date addDateOfMonth(Date date, int months) {
		if (date == null) {
			return null;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Calendar clamps the day, e.g. January 31 plus one month gives the last day of February.
		calendar.add(Calendar.MONTH, months);
		return calendar.getTime();
	}

	/**
	 * 服务器时间: 数字按秒数输出为 "yyyy-MM-dd HH:mm", 其它原样返回; 从不返回 null
	 */
	public static String getStandardTime(String serverTime) {
		if (serverTime == null) {
			return "";
		}
		String s = serverTime.trim();
		if (s.length() == 0) {
			// Whitespace-only input is returned untrimmed.
			return serverTime;
		}
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isDigit(s.charAt(i))) {
				return serverTime;
			}
		}
		try {
			// For example "1700000000" is taken as seconds and becomes 1700000000000 ms; a digit
			// string too long for a long throws and is returned as is.
			long seconds = Long.parseLong(s);
			return stringFromDate(new Date(seconds * 1000L), STANDARD_PATTERN);
		} catch (NumberFormatException e) {
			return serverTime;
		}
	}
}
