/*
 * Static helpers that read values out of a JSONObject with defaults, turn loose server strings
 * into numbers and booleans, build URL query strings, and launch system intents to install or
 * uninstall an app or go to the home screen. When a JSON value is not a number, the int and long
 * readers fall back to parseInt and parseLong. Those parsers share isNullText, so blank and "null"
 * text read as zero or false. Errors are caught and logged or mapped to defaults.
 */
package com.zalvilix.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;

import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 通用工具: JSON 取值、字符串转换、安装/卸载应用等。所有方法都不抛出异常
 */
public class UtilityBase {

	private static final String TAG = "UtilityBase";

	// ---------------------------------------------------------------- JSON

	/**
	 * 取字符串, 缺少或为 null 时返回 ""
	 */
	public static String parseJsonKeyString(JSONObject json, String key) {
		// isNull is checked because optString would turn a JSON null into the text "null"; other
		// non-string values are converted, e.g. 5 gives "5".
		if (json == null || key == null || !json.has(key) || json.isNull(key)) {
			return "";
		}
		return json.optString(key, "");
	}

	/**
	 * 取整数, 缺少或非法时返回 0
	 */
	public static int parseJsonKeyInt(JSONObject json, String key) {
		if (json == null || key == null || !json.has(key) || json.isNull(key)) {
			return 0;
		}
		Object value = json.opt(key);
		if (value instanceof Number) {
			// intValue truncates and wraps, e.g. 3.9 gives 3 and 3000000000 overflows to a
			// negative int.
			return ((Number) value).intValue();
		}
		// Strings such as "12" or "12.5" go through parseInt, and both give 12.
		return parseInt(String.valueOf(value));
	}

	/**
	 * 取长整数, 缺少或非法时返回 0
	 */
	public static long parseJsonKeyLong(JSONObject json, String key) {
		if (json == null || key == null || !json.has(key) || json.isNull(key)) {
			return 0;
		}
		Object value = json.opt(key);
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		return parseLong(String.valueOf(value));
	}

	// ---------------------------------------------------------------- 字符串转换

	private static boolean isNullText(String str) {
		// Blank text, or "null" in any case, counts as null after trimming.
		return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
	}

	/**
	 * null 与 "null" 返回 "", 其它原样返回
	 */
	public static String parseString(String str) {
		// Unlike isNullText, this returns blank strings unchanged.
		if (str == null || "null".equalsIgnoreCase(str.trim())) {
			return "";
		}
		return str;
	}

	/**
	 * 转换失败返回 0
	 */
	public static int parseInt(String str) {
		if (isNullText(str)) {
			return 0;
		}
		String s = str.trim();
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			try {
				// Handles decimals and exponent forms, e.g. "7.8" gives 7 and "1e3" gives 1000;
				// values out of range clamp to Integer.MAX_VALUE or MIN_VALUE.
				return (int) Double.parseDouble(s);
			} catch (NumberFormatException e2) {
				return 0;
			}
		}
	}

	/**
	 * 转换失败返回 0
	 */
	public static long parseLong(String str) {
		if (isNullText(str)) {
			return 0;
		}
		String s = str.trim();
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			try {
				// Same fallback for long; decimal text above about 2^53 loses precision through
				// the double.
				return (long) Double.parseDouble(s);
			} catch (NumberFormatException e2) {
				return 0;
			}
		}
	}

	/**
	 * 转换失败返回 0
	 */
	public static double parseDouble(String str) {
		if (isNullText(str)) {
			return 0;
		}
		try {
			// Also accepts forms Double.parseDouble allows, such as "NaN" and "Infinity".
			return Double.parseDouble(str.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * "1" 与 "true" (不区分大小写) 为 true
	 */
	public static boolean parseBoolean(String str) {
		if (isNullText(str)) {
			return false;
		}
		String s = str.trim();
		// Any other text, such as "yes" or "2", is false.
		return "1".equals(s) || "true".equalsIgnoreCase(s);
	}

	// ---------------------------------------------------------------- URL 参数

	/**
	 * 拼成 "k1=v1&k2=v2", 值按 UTF-8 做 URL 编码
	 */
	public static String getMapKeyValueString(Map<String, String> map) {
		StringBuilder sb = new StringBuilder();
		if (map == null) {
			return "";
		}
		for (Map.Entry<String, String> entry : map.entrySet()) {
			// Null keys are skipped, keys are appended unencoded, and null values become empty, in
			// the map's iteration order; e.g. {a: "x y", b: null} gives "a=x+y&b=".
			if (entry.getKey() == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=').append(getDataEncode(entry.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	/**
	 * URLEncoder.encode, 不抛出异常; null 返回 ""
	 */
	public static String getDataEncode(String data, String charset) {
		if (data == null) {
			return "";
		}
		try {
			// An unsupported charset falls back to UTF-8, which every Java platform must support.
			return URLEncoder.encode(data, charset == null ? "UTF-8" : charset);
		} catch (UnsupportedEncodingException e) {
			try {
				return URLEncoder.encode(data, "UTF-8");
			} catch (UnsupportedEncodingException e2) {
				return data;
			}
		}
	}

	// ---------------------------------------------------------------- 系统

	/**
	 * 是否竖屏
	 */
	public static boolean isScreenOriatationPortrait(Context context) {
		if (context == null) {
			return true;
		}
		// Any orientation other than landscape, including undefined, counts as portrait.
		return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * 安装 apk
	 */
	public static void installApk(Context context, String apkPath) {
		if (context == null || StringUtilBase.stringIsEmpty(apkPath)) {
			return;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
			// NEW_TASK lets a context that is not an Activity start the activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			LogUtilBase.LogD(TAG, "installApk: " + e);
		}
	}

	/**
	 * 卸载应用
	 */
	public static void uninstallApk(Context context, String packageName) {
		if (context == null || StringUtilBase.stringIsEmpty(packageName)) {
			return;
		}
		try {
			// The package: URI tells the system uninstall screen which app to target.
			Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			LogUtilBase.LogD(TAG, "uninstallApk: " + e);
		}
	}

	/**
	 * 退入后台运行 (回到桌面, 不结束应用)
	 */
	public static boolean isApplicationEnterBackground(Activity activity) {
		if (activity == null) {
			return false;
		}
		try {
			// Launching the home screen puts the app behind it without finishing any activity;
			// true means the intent was started.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
			return true;
		} catch (Exception e) {
			// If starting home throws, moveTaskToBack moves this task back instead, and its result
			// is returned.
			return activity.moveTaskToBack(true);
		}
	}

	/**
	 * 是否全部为汉字
	 */
	public static boolean isHanzi(String str) {
		if (StringUtilBase.stringIsEmpty(str)) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// Chars are checked one by one, so any surrogate, digit or punctuation fails the test.
			if (c < '\u4e00' || c > '\u9fa5') {
				return false;
			}
		}
		return true;
	}

	/**
	 * 是否全部为英文字母
	 */
	public static boolean isLetter(String str) {
		if (StringUtilBase.stringIsEmpty(str)) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// Only ASCII letters count; accented letters, digits and spaces fail.
			if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))) {
				return false;
			}
		}
		return true;
	}
}
