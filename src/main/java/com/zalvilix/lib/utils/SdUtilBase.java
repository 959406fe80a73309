/*
 * Picks a root directory for app storage: the external storage root when it is mounted, otherwise
 * the app's internal files directory, with any trailing slashes removed.
 */
package com.zalvilix.lib.utils;

import android.content.Context;
import android.os.Environment;

import com.zalvilix.lib.application.BaseApplication;

import java.io.File;

/**
 * 存储卡工具
 */
public class SdUtilBase {

	/**
	 * 存储卡已挂载且可写
	 */
	public static boolean checkSdCanUse() {
		try {
			// Only MEDIA_MOUNTED counts, so storage mounted read-only returns false.
			return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 存储根目录 (末尾无 "/"): 存储卡可用时为存储卡根目录, 否则为应用内部文件目录; 都没有时返回 null。
	 * context 为 null 时使用 Application
	 */
	public static String getStorgePath(Context context) {
		try {
			if (checkSdCanUse()) {
				File sd = Environment.getExternalStorageDirectory();
				if (sd != null) {
					return trimSeparator(sd.getAbsolutePath());
				}
			}
			// A context is needed only for the internal-storage fallback.
			if (context == null) {
				context = BaseApplication.getInstance();
			}
			if (context != null) {
				File files = context.getFilesDir();
				if (files != null) {
					return trimSeparator(files.getAbsolutePath());
				}
			}
		} catch (Exception e) {
			LogUtilBase.LogD("SdUtilBase", "getStorgePath: " + e);
		}
		return null;
	}

	private static String trimSeparator(String path) {
		// Strips repeated trailing slashes but keeps "/" on its own, e.g. "/data//" becomes
		// "/data".
		while (path.length() > 1 && path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		return path;
	}
}
