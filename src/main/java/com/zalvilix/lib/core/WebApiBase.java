/*
 * Registers each request's context (URL, data type, callback and caller flag) in a shared
 * synchronized map under a fresh integer handle. Callers pass the handle as the WebRequest key and
 * use it to find the context when the answer arrives.
 */
package com.zalvilix.lib.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 接口请求基类: 保存每个请求的上下文, 以整数句柄作为 WebRequest 的 key
 */
public class WebApiBase {

	/** 句柄 -> 请求上下文 (线程安全) */
	protected static Map<Integer, RequestContext> mContextMap = Collections
			.synchronizedMap(new HashMap<Integer, RequestContext>());

	/** 下一个句柄 */
	private static int mNextIndex = 0;

	protected WebApiBase() {
	}

	/**
	 * 保存请求上下文, 返回唯一句柄
	 */
	protected static Integer makeRequestContext(String url, int webDataType, AsyncRequest source, Object objFlag) {
		Integer index;
		synchronized (WebApiBase.class) {
			// The pre-increment runs under the class lock, so the first handle is 1 and concurrent
			// callers never share one.
			index = Integer.valueOf(++mNextIndex);
		}
		// The put is outside the class lock; the synchronized map keeps it thread-safe on its own.
		mContextMap.put(index, new RequestContext(url, webDataType, source, objFlag));
		return index;
	}

	/**
	 * 一个请求的上下文
	 */
	public static class RequestContext {
		private final String mUrl;
		private final int mWebDataType;
		private final AsyncRequest mSource;
		private final Object mObjFlag;

		public RequestContext(String url, int webDataType, AsyncRequest source, Object objFlag) {
			mUrl = url;
			mWebDataType = webDataType;
			mSource = source;
			mObjFlag = objFlag;
		}

		/** 请求地址 */
		public String getUrl() {
			return mUrl;
		}

		/** 数据类型 (由应用定义) */
		public int getWebDataTypeBase() {
			return mWebDataType;
		}

		/** 结果回调 */
		public AsyncRequest getSource() {
			return mSource;
		}

		/** 调用方的标记 */
		public Object getObjFlag() {
			return mObjFlag;
		}
	}
}
