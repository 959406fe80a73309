// Plain stand-in of the Easemob chat SDK's EMMessage, written for this project (members the app uses only; text messages).
package com.easemob.chat;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 一条聊天消息：发送方、接收方、时间、方向、状态和消息体
 */
public class EMMessage {

	/** 消息类型；本项目只用文本 */
	public enum Type {
		TXT
	}

	/** 消息方向：发出或收到 */
	public enum Direct {
		SEND, RECEIVE
	}

	/** 消息状态 */
	public enum Status {
		SUCCESS, FAIL, INPROGRESS, CREATE
	}

	private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis());

	/** 方向（真实 SDK 中也是公开字段） */
	public Direct direct;
	/** 状态（真实 SDK 中也是公开字段）；发送中由 EMChatManager.sendMessage 更新 */
	public volatile Status status = Status.CREATE;

	private final Type type;
	private final String msgId;
	private long msgTime;
	private String from;
	private String to;
	private MessageBody body;

	private EMMessage(Type type, Direct direct) {
		this.type = type;
		this.direct = direct;
		this.msgId = String.valueOf(NEXT_ID.incrementAndGet());
		this.msgTime = System.currentTimeMillis();
	}

	/**
	 * 创建一条要发送的消息；发送方为当前登录账号
	 */
	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type, Direct.SEND);
		message.from = EMChatManager.getInstance().getLoggedInUser();
		return message;
	}

	/**
	 * 创建一条收到的消息；接收方为当前登录账号
	 */
	public static EMMessage createReceiveMessage(Type type) {
		EMMessage message = new EMMessage(type, Direct.RECEIVE);
		message.to = EMChatManager.getInstance().getLoggedInUser();
		return message;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	/**
	 * 设置接收方账号
	 */
	public void setReceipt(String username) {
		this.to = username;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getMsgId() {
		return msgId;
	}

	/**
	 * 消息时间（毫秒）
	 */
	public long getMsgTime() {
		return msgTime;
	}
}
