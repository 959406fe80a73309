/*
 * Each instance names a category, and every category shares one executor, created on first use and
 * kept in a static map. The executor runs requests with HttpURLConnection: GET sends no body, and
 * the two POST forms send UTF-8 bytes with a JSON or a form content type. URLs are percent-encoded
 * before connecting, and results are posted to the main looper through the AsyncRequest delegate.
 */
package com.zalvilix.lib.core;

import android.os.Handler;
import android.os.Looper;

import com.zalvilix.lib.utils.FileUtilBase;
import com.zalvilix.lib.utils.LogUtilBase;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 异步 HTTP 请求。可在任意线程调用; 请求在后台线程池中执行 (每个 tag 一个池),
 * 结果在主线程回调: 2xx 时 RequestComplete(key, byte[] 响应体), 否则 RequestError(key, HTTP 状态码或 -1, 说明)
 */
public class WebRequest {

	private static final String TAG = "WebRequest";

	static final int CONNECT_TIMEOUT = 15000;
	static final int READ_TIMEOUT = 30000;

	private static final int POOL_SIZE = 4;

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8";
	private static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded; charset=utf-8";

	/** tag -> 线程池 */
	private static final Map<String, ExecutorService> mPools = new HashMap<String, ExecutorService>();

	private final String mTag;

	/**
	 * @param tag 请求类别 ("WEB"、"IMAGE"), 同一类别共用一个线程池
	 */
	public WebRequest(String tag) {
		// A null tag maps to "WEB" and shares that pool.
		mTag = tag == null ? "WEB" : tag;
	}

	/**
	 * GET 请求
	 */
	public void queue(String url, AsyncRequest delegate, Object key) {
		execute("GET", url, null, null, delegate, key);
	}

	/**
	 * POST 请求, httpContent (JSON 字符串) 以 UTF-8 作为请求体
	 */
	public void queue(String url, Object httpContent, AsyncRequest delegate, Object key) {
		// Null content becomes an empty body, so the POST still sends a Content-Type and a zero
		// length.
		execute("POST", url, toBytes(httpContent), CONTENT_TYPE_JSON, delegate, key);
	}

	/**
	 * POST 表单请求, httpContent 为已编码的表单字符串
	 */
	public void queuePost(String url, Object httpContent, AsyncRequest delegate, Object key) {
		execute("POST", url, toBytes(httpContent), CONTENT_TYPE_FORM, delegate, key);
	}

	private static byte[] toBytes(Object httpContent) {
		if (httpContent == null) {
			return new byte[0];
		}
		if (httpContent instanceof byte[]) {
			return (byte[]) httpContent;
		}
		// Other objects are sent as their toString() in UTF-8; byte arrays pass through as they
		// are.
		return String.valueOf(httpContent).getBytes(UTF_8);
	}

	private static synchronized ExecutorService getPool(final String tag) {
		ExecutorService pool = mPools.get(tag);
		if (pool == null) {
			// Four core and four maximum threads with an unbounded queue: at most four requests
			// per tag run at once, and the rest wait in order.
			ThreadPoolExecutor executor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 30, TimeUnit.SECONDS,
					new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
						private int mCount = 0;

						@Override
						public synchronized Thread newThread(Runnable r) {
							Thread thread = new Thread(r, TAG + "-" + tag + "-" + (++mCount));
							thread.setDaemon(true);
							return thread;
						}
					});
			// Idle threads, core ones included, exit after 30 seconds, so an unused pool holds no
			// threads.
			executor.allowCoreThreadTimeOut(true);
			pool = executor;
			mPools.put(tag, pool);
		}
		return pool;
	}

	private void execute(final String method, final String url, final byte[] body, final String contentType,
			final AsyncRequest delegate, final Object key) {
		getPool(mTag).execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
					conn.setConnectTimeout(CONNECT_TIMEOUT);
					conn.setReadTimeout(READ_TIMEOUT);
					conn.setUseCaches(false);
					conn.setInstanceFollowRedirects(true);
					conn.setRequestMethod(method);
					// Only POST has a body; GET leaves doOutput off.
					if (body != null) {
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", contentType);
						conn.setFixedLengthStreamingMode(body.length);
						OutputStream os = conn.getOutputStream();
						try {
							os.write(body);
						} finally {
							os.close();
						}
					}
					int code = conn.getResponseCode();
					if (code >= 200 && code < 300) {
						byte[] data = FileUtilBase.readAll(conn.getInputStream());
						deliverComplete(delegate, key, data);
					} else {
						String message = conn.getResponseMessage();
						// The error body is read and discarded; only the status and message are
						// delivered.
						FileUtilBase.readAll(conn.getErrorStream());
						deliverError(delegate, key, code, message);
					}
				} catch (Exception e) {
					LogUtilBase.LogD(TAG, method + " " + url + ": " + e);
					// Any exception, including a timeout or a malformed URL, is reported as code
					// -1 with the exception text.
					deliverError(delegate, key, -1, e.toString());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	private static void deliverComplete(final AsyncRequest delegate, final Object key, final byte[] data) {
		// Without a delegate the result is dropped, although the request still ran.
		if (delegate == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				delegate.RequestComplete(key, data);
			}
		});
	}

	private static void deliverError(final AsyncRequest delegate, final Object key, final int code,
			final String message) {
		if (delegate == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				delegate.RequestError(key, code, message);
			}
		});
	}

	/**
	 * 与 Android 的 HttpURLConnection 一样, 把地址中的空格、非 ASCII 等不合法字符按 UTF-8 做 %XX 编码
	 */
	static String encodeUrl(String url) {
		if (url == null) {
			return null;
		}
		StringBuilder sb = null;
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			// Legal means printable ASCII other than space and the listed characters; '%', '?',
			// '#' and '&' pass through, so escapes already present are left alone.
			boolean legal = c > 0x20 && c < 0x7f && "\"<>\\^`{|}".indexOf(c) < 0;
			if (legal) {
				if (sb != null) {
					sb.append(c);
				}
				continue;
			}
			if (sb == null) {
				// The builder is created only at the first illegal character, so a URL that needs
				// no change comes back as the same string.
				sb = new StringBuilder(url.length() + 16);
				sb.append(url, 0, i);
			}
			int end = i + 1;
			// A surrogate pair is encoded together, so it yields one four-byte UTF-8 sequence
			// rather than two malformed ones.
			if (Character.isHighSurrogate(c) && end < url.length()) {
				end++;
			}
			for (byte b : url.substring(i, end).getBytes(UTF_8)) {
				// Masking with 0xf handles negative bytes. Example: "é" is C3 A9 in UTF-8 and
				// becomes "%C3%A9"; a space becomes "%20".
				sb.append('%').append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xf, 16)))
						.append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
			}
			// Skips the low surrogate already consumed; the loop's i++ then moves on to the next
			// char.
			i = end - 1;
		}
		return sb == null ? url : sb.toString();
	}
}
