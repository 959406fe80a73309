/*
 * Shows short toasts and posts work to the main thread. Each toast call moves to the main thread
 * when needed and resolves an application context, using BaseApplication when none is given. It
 * then replaces any toast still on screen.
 */
package com.zalvilix.lib.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zalvilix.lib.application.BaseApplication;
import com.zalvilix.lib.utils.LogUtilBase;

/**
 * 界面工具: Toast 与主线程投递, 可在任意线程调用
 */
public class UIHelper {

	/** 上一个 Toast, 新 Toast 显示前取消它 (只在主线程访问) */
	private static Toast mToast = null;

	/**
	 * 显示短 Toast
	 */
	public static void showToast(final Context context, final int resId, final int gravity) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Context ctx = appContext(context);
				if (ctx == null) {
					return;
				}
				String text;
				try {
					// A bad resource id throws here; the error is logged and no toast is shown.
					text = ctx.getString(resId);
				} catch (Exception e) {
					LogUtilBase.LogD("UIHelper", "showToast: " + e);
					return;
				}
				show(ctx, text, gravity);
			}
		});
	}

	/**
	 * 显示短 Toast
	 */
	public static void showToast(final Context context, final String text, final int gravity) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Context ctx = appContext(context);
				if (ctx == null) {
					return;
				}
				show(ctx, text == null ? "" : text, gravity);
			}
		});
	}

	/**
	 * 延迟 delayMillis 毫秒后在主线程执行
	 */
	public static void postInUIThread(Runnable runnable, long delayMillis) {
		if (runnable == null) {
			return;
		}
		// A new main-looper Handler is made per call; a delay of 0 still runs after the current
		// main-thread message, not inline.
		new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
	}

	private static void runOnUiThread(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			postInUIThread(runnable, 0);
		}
	}

	private static Context appContext(Context context) {
		if (context == null) {
			// This is null before BaseApplication.onCreate has run, and callers then show nothing.
			return BaseApplication.getInstance();
		}
		Context app = context.getApplicationContext();
		return app != null ? app : context;
	}

	private static void show(Context context, String text, int gravity) {
		if (mToast != null) {
			// Cancelling first makes a new toast replace the old one instead of queueing behind
			// it.
			mToast.cancel();
		}
		mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		mToast.setGravity(gravity, 0, 0);
		mToast.show();
	}
}
