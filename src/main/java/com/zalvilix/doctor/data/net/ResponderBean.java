/*
 * Carries one patient question with its asker, times and consultation id as plain strings; being
 * Serializable lets it travel inside an Intent extra.
 */
package com.zalvilix.doctor.data.net;

import java.io.Serializable;

/**
 * 问题抢答实体（患者提问），经 Intent 传给问题详情页，所以可序列化
 */
public class ResponderBean implements Serializable {

	/**
	 * A fixed id keeps instances written by one build readable by another; changing it makes
	 * reading older serialized data fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 4372810519603371846L;

	private String messages;  // 患者留言
	private String addtime;   // 添加时间
	private String solvetime; // 解决时间
	private String uid;       // 患者id
	private String head;      // 头像
	private String mid;       // 咨询id
	private String name;      // 患者姓名

	public String getMessages() {
		return messages;
	}

	public void setMessages(String messages) {
		this.messages = messages;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getSolvetime() {
		return solvetime;
	}

	public void setSolvetime(String solvetime) {
		this.solvetime = solvetime;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
