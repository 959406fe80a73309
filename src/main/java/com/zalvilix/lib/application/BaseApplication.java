/*
 * Keeps the running Application in a static field from onCreate on, so code without a Context,
 * such as UIHelper, can reach one.
 */
package com.zalvilix.lib.application;

import android.app.Application;

/**
 * Application 基类, 保存实例供没有 Context 的工具类使用
 */
public class BaseApplication extends Application {

	private static BaseApplication mInstance = null;

	/**
	 * 当前 Application, onCreate 之前为 null
	 */
	public static BaseApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}
}
