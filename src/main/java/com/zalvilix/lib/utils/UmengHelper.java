// Stand-in for the Umeng analytics wrapper: the SDK is not available, so every call only logs.
package com.zalvilix.lib.utils;

import android.content.Context;

/**
 * 友盟统计封装 (无 SDK, 仅输出日志)
 */
public class UmengHelper {

	private static final String TAG = "UmengHelper";

	/**
	 * Off by default, so every call stays silent until setDebug(true); LogUtilBase.DEBUG must also
	 * be true for output to appear.
	 */
	private static boolean mDebug = false;

	/** 是否输出统计日志 */
	public static void setDebug(boolean debug) {
		mDebug = debug;
	}

	/** 错误统计 */
	public static void onError(Context context) {
		// Like the other event methods, this only logs.
		log("onError", context);
	}

	/** 更新在线参数 */
	public static void updateOnlineConfig(Context context) {
		log("updateOnlineConfig", context);
	}

	/** 页面统计: 进入 */
	public static void onResume(Context context) {
		log("onResume", context);
	}

	/** 页面统计: 离开 */
	public static void onPause(Context context) {
		log("onPause", context);
	}

	/**
	 * All public event methods go through here; each line shows the event name and the context's
	 * simple class name, or "null".
	 */
	private static void log(String event, Context context) {
		if (mDebug) {
			LogUtilBase.LogD(TAG, event + " " + (context == null ? "null" : context.getClass().getSimpleName()));
		}
	}
}
