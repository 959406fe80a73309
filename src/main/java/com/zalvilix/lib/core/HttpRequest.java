/*
 * Runs file downloads and multipart uploads on their own daemon threads, using HttpURLConnection
 * with WebRequest's timeouts and URL encoding. Downloads stream the response into a file and
 * report progress on the download thread, deleting the file on any failure. Uploads build the
 * whole multipart body in memory, POST it with a fixed length, and return the status, headers and
 * body on the main thread. Upload errors are also posted to the main thread, while download errors
 * arrive on the worker thread.
 */
package com.zalvilix.lib.core;

import android.os.Handler;
import android.os.Looper;

import com.zalvilix.lib.utils.FileUtilBase;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.UploadFileType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 文件下载与图片上传 (后台线程执行)
 */
public class HttpRequest {

	private static final String TAG = "HttpRequest";

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	/** 上传文件的表单字段名 */
	private static final String FILE_FIELD_NAME = "file";

	/**
	 * 上传结果回调, 在主线程调用
	 */
	public interface OnRequestComplete {
		/**
		 * 收到服务器响应 (任意 HTTP 状态码)
		 */
		void onComplete(int httpCode, Map<String, List<String>> headers, byte[] data);

		/**
		 * 没有收到响应 (文件不存在、网络错误等)
		 */
		void onError(Exception e);
	}

	/**
	 * 下载进度回调, 在下载线程调用
	 */
	public interface OnDownloadProgress {
		/**
		 * 进度 0..100; 100 只在文件写完并关闭后回调一次
		 */
		void onProgressChanged(int percent);

		/**
		 * Called on the download thread, after the target file has been deleted.
		 */
		void onError(Exception e);
	}

	/**
	 * 后台下载文件到 filePath (自动创建父目录)
	 */
	public static void downloadFile(final String url, final String filePath, final OnDownloadProgress listener) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					download(url, filePath, listener);
				} catch (Exception e) {
					LogUtilBase.LogD(TAG, "downloadFile " + url + ": " + e);
					if (filePath != null) {
						// The target is deleted on any failure, including a non-2xx status, so no
						// partial file remains; the result of delete is ignored.
						new File(filePath).delete();
					}
					if (listener != null) {
						listener.onError(e);
					}
				}
			}
		}, TAG + "-download");
		thread.setDaemon(true);
		thread.start();
	}

	private static void download(String url, String filePath, OnDownloadProgress listener) throws IOException {
		if (url == null || filePath == null) {
			throw new IOException("url or file path is null");
		}
		File file = new File(filePath);
		File parent = file.getParentFile();
		// Parent directories are created only when missing; a failed mkdirs aborts before any
		// connection is opened.
		if (parent != null && !parent.exists() && !parent.mkdirs()) {
			throw new IOException("cannot create " + parent);
		}

		HttpURLConnection conn = (HttpURLConnection) new URL(WebRequest.encodeUrl(url)).openConnection();
		try {
			conn.setConnectTimeout(WebRequest.CONNECT_TIMEOUT);
			conn.setReadTimeout(WebRequest.READ_TIMEOUT);
			conn.setInstanceFollowRedirects(true);
			int code = conn.getResponseCode();
			// Any status outside 200..299 becomes an IOException, which leads to the file being
			// deleted and onError.
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code);
			}
			// This is -1 when the server sends no Content-Length; then only 0 and 100 are
			// reported.
			long total = conn.getContentLength();
			int lastPercent = 0;
			if (listener != null) {
				listener.onProgressChanged(0);
			}
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				long done = 0;
				int len;
				while ((len = is.read(buffer)) != -1) {
					os.write(buffer, 0, len);
					done += len;
					if (total > 0 && listener != null) {
						// 100 留到文件关闭后
						int percent = (int) Math.min(99, done * 100 / total);
						// Only increases are reported, so several small reads do not repeat the
						// same percentage.
						if (percent > lastPercent) {
							lastPercent = percent;
							listener.onProgressChanged(percent);
						}
					}
				}
				os.flush();
			} finally {
				try {
					is.close();
				} finally {
					os.close();
				}
			}
		} finally {
			conn.disconnect();
		}
		if (listener != null) {
			// Reached only after both streams are closed and the connection released, so 100 means
			// the file is complete on disk.
			listener.onProgressChanged(100);
		}
	}

	/**
	 * 后台以 multipart/form-data 上传: params 中的文本字段, 加上文件字段 "file"
	 */
	public static void asyncUploadImageAndContent(final String url, final Map<String, String> params,
			final String filePath, final UploadFileType type, final OnRequestComplete listener) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					upload(url, params, filePath, type, listener);
				} catch (final Exception e) {
					LogUtilBase.LogD(TAG, "upload " + url + ": " + e);
					if (listener != null) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								listener.onError(e);
							}
						});
					}
				}
			}
		}, TAG + "-upload");
		thread.setDaemon(true);
		thread.start();
	}

	private static void upload(String url, Map<String, String> params, String filePath, UploadFileType type,
			final OnRequestComplete listener) throws IOException {
		if (url == null || filePath == null) {
			throw new IOException("url or file path is null");
		}
		File file = new File(filePath);
		if (!file.isFile()) {
			throw new IOException("file not found: " + filePath);
		}

		// The boundary is "----" followed by 32 hex digits from a random UUID, so it is unlikely
		// to appear inside the file bytes.
		String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Entries with a null key are skipped; a null value is sent as an empty field.
				if (entry.getKey() == null) {
					continue;
				}
				write(body, "--" + boundary + "\r\n");
				write(body, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n");
				write(body, entry.getValue() == null ? "" : entry.getValue());
				write(body, "\r\n");
			}
		}
		// A null type falls back to a generic binary content type.
		String mimeType = type == null ? "application/octet-stream" : type.getMimeType();
		write(body, "--" + boundary + "\r\n");
		write(body, "Content-Disposition: form-data; name=\"" + FILE_FIELD_NAME + "\"; filename=\""
				+ file.getName() + "\"\r\n");
		write(body, "Content-Type: " + mimeType + "\r\n\r\n");
		InputStream fis = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = fis.read(buffer)) != -1) {
				body.write(buffer, 0, len);
			}
		} finally {
			fis.close();
		}
		// The CRLF ends the file part, and the trailing "--" marks the end of the multipart body.
		write(body, "\r\n--" + boundary + "--\r\n");
		byte[] bytes = body.toByteArray();

		HttpURLConnection conn = (HttpURLConnection) new URL(WebRequest.encodeUrl(url)).openConnection();
		final int code;
		final Map<String, List<String>> headers;
		final byte[] data;
		try {
			conn.setConnectTimeout(WebRequest.CONNECT_TIMEOUT);
			conn.setReadTimeout(WebRequest.READ_TIMEOUT);
			conn.setUseCaches(false);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// The exact length is known because the body is fully built, so the request is
			// streamed without chunking.
			conn.setFixedLengthStreamingMode(bytes.length);
			OutputStream os = conn.getOutputStream();
			try {
				os.write(bytes);
			} finally {
				os.close();
			}
			code = conn.getResponseCode();
			headers = conn.getHeaderFields();
			// For status 400 and above the body comes from the error stream, since getInputStream
			// throws for such codes.
			data = FileUtilBase.readAll(code >= 400 ? conn.getErrorStream() : conn.getInputStream());
		} finally {
			conn.disconnect();
		}
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// Posted to the main thread; every HTTP status reaches onComplete, so the
					// listener must check httpCode itself.
					listener.onComplete(code, headers, data);
				}
			});
		}
	}

	private static void write(ByteArrayOutputStream out, String text) {
		// All text parts are written as UTF-8, so non-ASCII field names and values go out as UTF-8
		// bytes.
		byte[] bytes = text.getBytes(UTF_8);
		out.write(bytes, 0, bytes.length);
	}
}
