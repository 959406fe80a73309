// Plain stand-in of the Easemob chat SDK's EMGroupManager, written for this project (members the app uses only).
package com.easemob.chat;

/**
 * 群组管理；本项目不使用群聊，本地没有群组可加载
 */
public class EMGroupManager {

	private static EMGroupManager instance = null;

	private EMGroupManager() {
	}

	public static synchronized EMGroupManager getInstance() {
		if (instance == null) {
			instance = new EMGroupManager();
		}
		return instance;
	}

	/**
	 * 加载本地所有群组（本地不保存群组，无事可做）
	 */
	public void loadAllGroups() {
	}
}
