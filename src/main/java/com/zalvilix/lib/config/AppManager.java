/*
 * Keeps a process-wide stack of live activities in insertion order, guarded by the instance lock.
 * Activities add themselves on create and are removed on destroy, while callers can finish one
 * activity, all of one class, or everything. Removal happens under the lock; finish calls run
 * afterwards on copied lists, outside it. Static helpers ask PackageManager for an installed
 * package's versionCode or whether it contains a given activity.
 */
package com.zalvilix.lib.config;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.zalvilix.lib.utils.StringUtilBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Activity 栈管理 (线程安全)
 */
public class AppManager {

	private static final AppManager mInstance = new AppManager();

	/** 当前运行环境, 正式环境为空 */
	private static final String CURRENT_ENVIRONMENT = "";

	private final Stack<Activity> mActivityStack = new Stack<Activity>();

	private AppManager() {
	}

	public static AppManager getAppManager() {
		return mInstance;
	}

	/**
	 * 添加 Activity 到栈
	 */
	public synchronized void addActivity(Activity activity) {
		// The contains check keeps each instance in the stack at most once.
		if (activity != null && !mActivityStack.contains(activity)) {
			mActivityStack.add(activity);
		}
	}

	/**
	 * 当前 Activity (最后加入的), 栈为空时返回 null
	 */
	public synchronized Activity currentActivity() {
		if (mActivityStack.isEmpty()) {
			return null;
		}
		return mActivityStack.lastElement();
	}

	/**
	 * 从栈中移除, 未结束时结束它
	 */
	public void finishActivity(Activity activity) {
		if (activity == null) {
			return;
		}
		synchronized (this) {
			mActivityStack.remove(activity);
		}
		finishIfAlive(activity);
	}

	/**
	 * 结束并移除指定类名的所有 Activity
	 */
	public void finishActivity(Class<?> cls) {
		if (cls == null) {
			return;
		}
		List<Activity> found = new ArrayList<Activity>();
		synchronized (this) {
			for (Activity activity : mActivityStack) {
				// Exact class match: subclasses of cls are left running.
				if (activity.getClass().equals(cls)) {
					found.add(activity);
				}
			}
			// Matches are collected first, because removing from the Stack while iterating it
			// would throw ConcurrentModificationException.
			mActivityStack.removeAll(found);
		}
		for (Activity activity : found) {
			finishIfAlive(activity);
		}
	}

	/**
	 * 结束所有 Activity 并清空栈
	 */
	public void finishAllActivity() {
		List<Activity> all;
		synchronized (this) {
			// Copy, then clear, so finishing happens outside the lock and a later addActivity
			// starts from an empty stack.
			all = new ArrayList<Activity>(mActivityStack);
			mActivityStack.clear();
		}
		for (Activity activity : all) {
			finishIfAlive(activity);
		}
	}

	private static void finishIfAlive(Activity activity) {
		// onDestroy 中调用时不再 finish (isDestroyed 需要 API 17)
		boolean destroyed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed();
		if (!activity.isFinishing() && !destroyed) {
			activity.finish();
		}
	}

	/**
	 * 指定包的 versionCode, 未安装时返回 0
	 */
	public static int getVersionCode(Context context, String packageName) {
		if (context == null || StringUtilBase.stringIsEmpty(packageName)) {
			return 0;
		}
		try {
			// A package that is not installed makes getPackageInfo throw NameNotFoundException,
			// which is caught below and returns 0.
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			return info.versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 版本号后显示的环境名称
	 */
	public static String getCurrentEnvironment() {
		return CURRENT_ENVIRONMENT;
	}

	/**
	 * 指定的应用 (及其中的 Activity) 是否已安装
	 */
	public static boolean checkIfInstallApplication(Context context, String packageName, String activityClassName) {
		if (context == null || StringUtilBase.stringIsEmpty(packageName)) {
			return false;
		}
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName,
					PackageManager.GET_ACTIVITIES);
			// A blank class name only asks whether the package exists.
			if (StringUtilBase.stringIsEmpty(activityClassName)) {
				return true;
			}
			if (info.activities != null) {
				for (ActivityInfo activity : info.activities) {
					// ActivityInfo.name holds the fully qualified class name, so activityClassName
					// must be given in that form, e.g. "com.example.MainActivity".
					if (activityClassName.equals(activity.name)) {
						return true;
					}
				}
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}
}
