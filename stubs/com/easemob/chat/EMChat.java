// Plain stand-in of the Easemob chat SDK's EMChat, written for this project (members the app uses only; no network).
package com.easemob.chat;

import android.content.Context;

/**
 * SDK 入口：初始化并查询登录状态
 */
public class EMChat {

	private static EMChat instance = null;

	private Context appContext = null;

	private EMChat() {
	}

	public static synchronized EMChat getInstance() {
		if (instance == null) {
			instance = new EMChat();
		}
		return instance;
	}

	/**
	 * 初始化 SDK，只保存应用上下文
	 */
	public void init(Context context) {
		// Only keeps the context; the real SDK's init also starts its services.
		appContext = context.getApplicationContext();
	}

	/** init 保存的应用上下文，未初始化为 null */
	Context getAppContext() {
		return appContext;
	}

	/**
	 * 是否已登录聊天服务器（登录成功且未退出）
	 */
	public boolean isLoggedIn() {
		return EMChatManager.getInstance().getLoggedInUser() != null;
	}
}
