// Plain stand-in of the Easemob chat SDK's TextMessageBody, written for this project (members the app uses only).
package com.easemob.chat;

/**
 * 文本消息体
 */
public class TextMessageBody extends MessageBody {

	private final String message;

	public TextMessageBody(String message) {
		this.message = message;
	}

	/**
	 * 文本内容
	 */
	public String getMessage() {
		return message;
	}
}
