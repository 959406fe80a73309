/*
 * Reports whether the active network is connected. With no context it uses the application
 * instance from BaseApplication, and it answers false when the service is missing or any error
 * occurs.
 */
package com.zalvilix.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalvilix.lib.application.BaseApplication;

/**
 * 网络状态检查
 */
public class Reachability {

	/**
	 * 当前活动网络已连接时返回 true; context 为 null 时使用 Application
	 */
	public static boolean checkNetwork(Context context) {
		if (context == null) {
			// Checked again below in case no application instance is available either.
			context = BaseApplication.getInstance();
		}
		if (context == null) {
			return false;
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null) {
				return false;
			}
			NetworkInfo info = cm.getActiveNetworkInfo();
			// With no active network, info is null and counts as offline.
			return info != null && info.isConnected();
		} catch (Exception e) {
			LogUtilBase.LogD("Reachability", "checkNetwork: " + e);
			return false;
		}
	}
}
