// Plain stand-in of the Easemob chat SDK's EMCallBack, written for this project (members the app uses only).
package com.easemob;

/**
 * 异步操作（如登录）的回调；可能在后台线程上调用
 */
public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
