/*
 * Uses the same handle scheme as WebApiBase for image loads. Each request stores its ImageView,
 * URL and callback under a new integer handle in a synchronized map, and that handle serves as the
 * WebRequest key. The counter is separate from WebApiBase's, so an image handle can equal a
 * WebApiBase handle.
 */
package com.zalvilix.lib.core;

import android.widget.ImageView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片请求基类: 保存每个图片请求的上下文, 以整数句柄作为 WebRequest 的 key
 */
public class WebImageApiBase {

	/** 句柄 -> 图片请求上下文 (线程安全) */
	protected static Map<Integer, RequestContextImage> mContextMap = Collections
			.synchronizedMap(new HashMap<Integer, RequestContextImage>());

	/** 下一个句柄 */
	private static int mNextIndex = 0;

	protected WebImageApiBase() {
	}

	/**
	 * 保存图片请求上下文, 返回唯一句柄
	 */
	protected static Integer makeRequestContext(ImageView imageView, String imageUrl, ImageCallback callback) {
		Integer index;
		synchronized (WebImageApiBase.class) {
			// The first handle is 1; the class lock keeps concurrent increments from colliding.
			index = Integer.valueOf(++mNextIndex);
		}
		mContextMap.put(index, new RequestContextImage(imageView, imageUrl, callback));
		return index;
	}

	/**
	 * 图片下载完成回调
	 */
	public interface ImageCallback {
		void imageLoaded(ImageView imageView, byte[] imageData, String imageUrl);
	}

	/**
	 * 一个图片请求的上下文
	 */
	public static class RequestContextImage {
		private ImageView mImageView;
		private String mImageUrl;
		private ImageCallback mImageCallback;

		public RequestContextImage(ImageView imageView, String imageUrl, ImageCallback callback) {
			mImageView = imageView;
			mImageUrl = imageUrl;
			mImageCallback = callback;
		}

		public ImageView getImageView() {
			return mImageView;
		}

		public ImageCallback getImageCallback() {
			return mImageCallback;
		}

		public String getImageUrl() {
			return mImageUrl;
		}

		/**
		 * 释放引用
		 */
		public void recycle() {
			// Dropping the references lets the ImageView and callback be collected even while this
			// context object is still reachable.
			mImageView = null;
			mImageUrl = null;
			mImageCallback = null;
		}
	}
}
