// Plain stand-in of the Easemob chat SDK's MessageBody, written for this project (members the app uses only).
package com.easemob.chat;

/**
 * 消息体的父类；本项目只用文本消息体 TextMessageBody
 */
public abstract class MessageBody {
}
