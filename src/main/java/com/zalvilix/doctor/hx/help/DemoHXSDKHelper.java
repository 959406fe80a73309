/*
 * Starts the EMChat SDK and reports its login state through a holder whose instance is whichever
 * object was constructed last.
 */
package com.zalvilix.doctor.hx.help;

import android.content.Context;

import com.easemob.chat.EMChat;

/**
 * 环信聊天 SDK 的初始化帮助类（单例，由 MyApplication 创建）
 */
public class DemoHXSDKHelper {

	private static DemoHXSDKHelper me = null;

	public DemoHXSDKHelper() {
		me = this;
	}

	public static DemoHXSDKHelper getInstance() {
		// Returns null until the constructor has run once.
		return me;
	}

	/**
	 * 初始化环信 SDK（来电广播接收器 CallReceiver 在 manifest 中注册）
	 */
	public synchronized boolean onInit(Context context) {
		EMChat.getInstance().init(context.getApplicationContext());
		return true;
	}

	/**
	 * 是否已登录聊天服务器
	 */
	public boolean isLogined() {
		return EMChat.getInstance().isLoggedIn();
	}
}
