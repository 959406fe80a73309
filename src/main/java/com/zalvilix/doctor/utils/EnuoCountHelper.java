/*
 * Sends one launch count request through the shared web request queue, guarded by a persisted flag
 * so later calls do nothing until the flag is cleared.
 */
package com.zalvilix.doctor.utils;

import com.zalvilix.doctor.core.Setting;
import com.zalvilix.lib.config.AppManager;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.core.WebRequest;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.Reachability;

/**
 * APP离线统计：每次启动（主界面 onCreate 清除标记后）向统计接口报告一次
 */
public class EnuoCountHelper implements AsyncRequest {

	private static final String REQUEST_ENUO_COUNT_BEGIN = "request_enuo_count_begin";

	private static EnuoCountHelper mInstance = null;

	private EnuoCountHelper() {
	}

	public static synchronized EnuoCountHelper getInstance() {
		if (mInstance == null) {
			mInstance = new EnuoCountHelper();
		}
		return mInstance;
	}

	/**
	 * 统计开始：本次启动尚未报告时调用统计接口，并记下已报告
	 */
	public void enuoCountBegin() {
		if (AppConfig.getConfigBoolean(Const.ENUO_COUNT_BEGIN, false)) {
			return;
		}
		// Without a connection nothing is sent and the flag stays unset, so the next call tries
		// again.
		if (!Reachability.checkNetwork(AppManager.getAppManager().currentActivity())) {
			return;
		}
		// 先记下已报告，避免应答返回前再次进入页面时重复报告；失败时清除，下次进入页面重试
		AppConfig.setConfig(Const.ENUO_COUNT_BEGIN, true);
		new WebRequest("WEB").queue(Setting.getEnuoNurseCount(), this, REQUEST_ENUO_COUNT_BEGIN);
	}

	@Override
	public void RequestComplete(Object key, Object data) {
		LogUtilBase.LogD(null, "enuoCountBegin ok");
	}

	@Override
	public void RequestError(Object key, int errorCode, String message) {
		// Clearing the flag on failure lets the next enuoCountBegin call send the request again;
		// success leaves it set.
		AppConfig.setConfig(Const.ENUO_COUNT_BEGIN, false);
	}
}
