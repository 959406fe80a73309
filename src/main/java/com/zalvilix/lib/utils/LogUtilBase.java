/*
 * Thin wrapper over android.util.Log.d that the public DEBUG switch can silence and that
 * substitutes defaults for a null tag or message.
 */
package com.zalvilix.lib.utils;

import android.util.Log;

/**
 * 调试日志输出
 */
public class LogUtilBase {

	/** 调试开关: false 时不输出日志 */
	public static boolean DEBUG = true;

	/** tag 为 null 时使用的默认 tag */
	private static final String DEFAULT_TAG = "zalvilix";

	/**
	 * 输出 debug 日志, tag 与 msg 均可为 null
	 */
	public static void LogD(String tag, String msg) {
		if (!DEBUG) {
			return;
		}
		Log.d(tag == null ? DEFAULT_TAG : tag, msg == null ? "null" : msg);
	}
}
