// Plain stand-in of the Easemob chat SDK's EMChatManager, written for this project (members the app uses only; no network).
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;

import com.easemob.EMCallBack;

import java.util.HashMap;

/**
 * 聊天管理：登录、退出、加载会话。登录在本地完成，任何非空账号都会成功
 */
public class EMChatManager {

	/** 登录失败：账号为空 */
	private static final int ERROR_INVALID_USER = 101;
	/** 发送失败：未登录 */
	private static final int ERROR_NOT_LOGGED_IN = 102;

	private static EMChatManager instance = null;

	/** 当前登录的账号，未登录为 null */
	private volatile String loggedInUser = null;

	/** 会话：对方账号 → 会话，只保存在内存中 */
	private final HashMap<String, EMConversation> conversations = new HashMap<String, EMConversation>();

	private EMChatManager() {
	}

	public static synchronized EMChatManager getInstance() {
		if (instance == null) {
			instance = new EMChatManager();
		}
		return instance;
	}

	/**
	 * 登录聊天服务器。与真实 SDK 一样在后台线程上回调
	 */
	public void login(final String user, final String password, final EMCallBack callback) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				if (user == null || user.trim().length() == 0) {
					if (callback != null) {
						callback.onError(ERROR_INVALID_USER, "invalid user name");
					}
					return;
				}
				// The password is never checked: any non-blank user is logged in, whereas the real
				// SDK authenticates with the chat server and fails on a wrong password.
				loggedInUser = user;
				if (callback != null) {
					callback.onSuccess();
				}
			}
		}, "EMChatManager-login");
		t.setDaemon(true);
		t.start();
	}

	/**
	 * 加载本地所有会话（会话只保存在内存中，无需加载）
	 */
	public void loadAllConversations() {
	}

	/**
	 * 退出登录
	 */
	public void logout() {
		loggedInUser = null;
	}

	/**
	 * 新消息广播的 action：收到消息后发出，extra "from" 为发送方账号
	 */
	public String getNewMessageBroadcastAction() {
		return "com.zalvilix.doctor_yuanwai.newmessage";
	}

	/**
	 * 与某账号的会话；没有时新建一个空会话
	 */
	public EMConversation getConversation(String username) {
		synchronized (conversations) {
			EMConversation conversation = conversations.get(username);
			if (conversation == null) {
				conversation = new EMConversation();
				conversations.put(username, conversation);
			}
			return conversation;
		}
	}

	/**
	 * 发送消息：加入与接收方的会话（已在会话中则不重复加入），状态为发送中；
	 * 与真实 SDK 一样在后台线程上改状态并回调，未登录则失败
	 */
	public void sendMessage(final EMMessage message, final EMCallBack callback) {
		if (message.getFrom() == null) {
			message.setFrom(loggedInUser);
		}
		getConversation(message.getTo()).addMessage(message);
		message.status = EMMessage.Status.INPROGRESS;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				if (loggedInUser == null) {
					message.status = EMMessage.Status.FAIL;
					if (callback != null) {
						callback.onError(ERROR_NOT_LOGGED_IN, "not logged in");
					}
					return;
				}
				message.status = EMMessage.Status.SUCCESS;
				if (callback != null) {
					callback.onSuccess();
				}
			}
		}, "EMChatManager-send");
		t.setDaemon(true);
		t.start();
	}

	/**
	 * 仅本替身：对方（患者，测试中即测试代码）发来一条文本消息，加入与 from 的会话末尾，并发出新消息广播。
	 * 真实 SDK 中消息由服务器推送
	 */
	public EMMessage receiveTextMessage(String from, String text) {
		EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		message.setFrom(from);
		message.addBody(new TextMessageBody(text));
		message.status = EMMessage.Status.SUCCESS;
		getConversation(from).addMessage(message);
		Context context = EMChat.getInstance().getAppContext();
		if (context != null) {
			Intent intent = new Intent(getNewMessageBroadcastAction());
			intent.putExtra("from", from);
			context.sendBroadcast(intent);
		}
		return message;
	}

	/** 当前登录的账号，未登录为 null */
	String getLoggedInUser() {
		return loggedInUser;
	}
}
