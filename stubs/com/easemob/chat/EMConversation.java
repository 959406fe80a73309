// Plain stand-in of the Easemob chat SDK's EMConversation, written for this project (members the app uses only; kept in memory).
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * 与一个账号的会话：按到达顺序保存的消息（最新的在最后），只保存在内存中
 */
public class EMConversation {

	private final ArrayList<EMMessage> messages = new ArrayList<EMMessage>();

	EMConversation() {
	}

	/**
	 * 会话中的全部消息（副本），最新的在最后
	 */
	public List<EMMessage> getAllMessages() {
		synchronized (messages) {
			return new ArrayList<EMMessage>(messages);
		}
	}

	/**
	 * 把消息加入会话末尾；同一条消息（msgId 相同）只加一次
	 */
	public void addMessage(EMMessage message) {
		if (message == null) {
			return;
		}
		synchronized (messages) {
			for (EMMessage m : messages) {
				if (m.getMsgId().equals(message.getMsgId())) {
					return;
				}
			}
			messages.add(message);
		}
	}
}
