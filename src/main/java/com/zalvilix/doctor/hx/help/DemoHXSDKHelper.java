package com.zalvilix.doctor.hx.help;

import android.content.Context;
import android.content.IntentFilter;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;

/**
 * 环信聊天 SDK 的初始化帮助类（单例，由 MyApplication 创建）
 */
public class DemoHXSDKHelper {

	private static DemoHXSDKHelper me = null;

	/** 来电广播接收器 */
	private CallReceiver callReceiver = null;

	public DemoHXSDKHelper() {
		me = this;
	}

	public static DemoHXSDKHelper getInstance() {
		return me;
	}

	/**
	 * 初始化环信 SDK，并注册来电广播接收器
	 */
	public synchronized boolean onInit(Context context) {
		Context appContext = context.getApplicationContext();
		EMChat.getInstance().init(appContext);
		if (callReceiver == null) {
			callReceiver = new CallReceiver();
			IntentFilter callFilter = new IntentFilter(EMChatManager
					.getInstance().getIncomingCallBroadcastAction());
			appContext.registerReceiver(callReceiver, callFilter);
		}
		return true;
	}

	/**
	 * 是否已登录聊天服务器
	 */
	public boolean isLogined() {
		return EMChat.getInstance().isLoggedIn();
	}
}
