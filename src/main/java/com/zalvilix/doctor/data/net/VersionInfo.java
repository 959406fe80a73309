package com.zalvilix.doctor.data.net;

/**
 * This is a plain holder with no parsing. Fields keep Java defaults (0, false, null) until
 * assigned.
 */
public class VersionInfo {
	public int appId; // 软件类型 1，患者 2，医生 3，检验平台
	public int version; // 服务器软件版本
	public String content; // 软件更新内容
	public boolean isForce; // 是否强制更新 1/0
	public String downFilesUrl; // 下载路径
	public String msg;
}
