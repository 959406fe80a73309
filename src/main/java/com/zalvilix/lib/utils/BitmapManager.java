/*
 * Loads an image into an ImageView off the main thread. loadBitmap shows the default bitmap,
 * records the key the view now wants (the url, or localPath when the url is empty), and returns
 * early on a memory-cache hit. Otherwise a three-thread pool downloads the bytes, saves them to
 * localPath if they decode, falls back to decoding the file at localPath, caches the result and
 * posts it to the main looper. The posted step sets the bitmap only if the view still wants the
 * same key, so a recycled list view that was re-requested meanwhile keeps its newer image. mWanted
 * and mMemoryCache are shared between the calling thread and the pool threads.
 */
package com.zalvilix.lib.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 网络图片加载: 先显示默认图, 可选内存缓存, 后台下载并保存到本地 (下载失败时用已有的本地文件),
 * 按目标尺寸解码后在主线程显示。列表复用的 ImageView 只显示它最后请求的图片
 */
public class BitmapManager {

	private static final String TAG = "BitmapManager";

	/**
	 * Created lazily by the synchronized getInstance, so all callers share one cache, one mWanted
	 * map and one pool.
	 */
	private static BitmapManager mInstance = null;

	/** 内存缓存 */
	private final LruCache<String, Bitmap> mMemoryCache;

	/** 每个 ImageView 当前想显示的图片 (url, 无 url 时为本地路径) */
	private final Map<ImageView, String> mWanted = new WeakHashMap<ImageView, String>();

	/**
	 * At most three loads run at once and further requests queue; the threads are marked daemon.
	 */
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		private int mCount = 0;

		@Override
		public synchronized Thread newThread(Runnable r) {
			Thread thread = new Thread(r, TAG + "-" + (++mCount));
			thread.setDaemon(true);
			return thread;
		}
	});

	private BitmapManager() {
		// The cache budget is an eighth of the maximum heap in bytes, capped at Integer.MAX_VALUE
		// because LruCache takes an int; e.g. a 256 MB heap gives 32 MB.
		int cacheSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Returns bytes so entries are measured against the byte budget; e.g. a 100x100
				// ARGB_8888 bitmap has 400 row bytes and counts 400 x 100 = 40000.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public static synchronized BitmapManager getInstance() {
		if (mInstance == null) {
			mInstance = new BitmapManager();
		}
		return mInstance;
	}

	/**
	 * 加载图片
	 * 
	 * @param url            图片地址, 可为空
	 * @param localPath      本地保存路径, 可为空
	 * @param imageView      显示的控件
	 * @param defaultBitmap  加载期间显示的默认图, 可为 null
	 * @param reqWidth       解码宽度
	 * @param reqHeight      解码高度
	 * @param useMemoryCache 是否先从内存缓存取
	 */
	public void loadBitmap(final String url, final String localPath, final ImageView imageView,
			Bitmap defaultBitmap, final int reqWidth, final int reqHeight, boolean useMemoryCache) {
		if (imageView == null) {
			return;
		}
		if (defaultBitmap != null) {
			imageView.setImageBitmap(defaultBitmap);
		}

		// One key serves both the cache and mWanted, so a url request and a local-only request for
		// the same file use different keys.
		final boolean hasUrl = !StringUtilBase.stringIsEmpty(url);
		final String key = hasUrl ? url : localPath;
		if (StringUtilBase.stringIsEmpty(key)) {
			// With nothing to load, dropping the view's old key makes any pending load for it skip
			// the update, so the default image set above stays.
			synchronized (mWanted) {
				mWanted.remove(imageView);
			}
			return;
		}
		synchronized (mWanted) {
			// Recorded before the cache lookup so that a later call for the same view replaces it,
			// and results of earlier pending loads are discarded when they arrive.
			mWanted.put(imageView, key);
		}

		// A cache hit never touches the pool, and the cached bitmap replaces the default image at
		// once.
		if (useMemoryCache) {
			Bitmap cached = mMemoryCache.get(key);
			if (cached != null) {
				imageView.setImageBitmap(cached);
				return;
			}
		}

		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				if (hasUrl) {
					byte[] data = download(url);
					// Decoding before saving means bytes that fail to decode are never written to
					// localPath.
					bitmap = ImageUtilBase.convertToBitmap(data, reqWidth, reqHeight);
					if (bitmap != null) {
						saveLocal(localPath, data);
					}
				}
				// Runs when there is no url, the download failed or the bytes did not decode, so a
				// file saved by an earlier load can still be shown.
				if (bitmap == null && !StringUtilBase.stringIsEmpty(localPath)) {
					bitmap = ImageUtilBase.convertToBitmap(localPath, reqWidth, reqHeight);
				}
				if (bitmap == null) {
					return;
				}
				// Cached even if the view has moved on, so a later request for the same key hits
				// memory; the key ignores reqWidth and reqHeight, so that request gets this decode
				// size.
				mMemoryCache.put(key, bitmap);
				final Bitmap result = bitmap;
				// The ImageView may only be touched on the main thread, hence the post.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						String wanted;
						synchronized (mWanted) {
							wanted = mWanted.get(imageView);
						}
						// Calling equals on key handles a null wanted value (the view was cleared
						// by an empty request) by skipping the update.
						if (key.equals(wanted)) {
							imageView.setImageBitmap(result);
						}
					}
				});
			}
		});
	}

	/**
	 * 下载图片数据, 失败返回 null
	 */
	private static byte[] download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Allows 15 s to connect and 30 s between reads; either timeout throws and is caught
			// below as a failed download.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);
			int code = conn.getResponseCode();
			// Only 2xx bodies are read; any other status returns null, and the caller then falls
			// back to the local file.
			if (code < 200 || code >= 300) {
				return null;
			}
			return FileUtilBase.readAll(conn.getInputStream());
		} catch (Exception e) {
			LogUtilBase.LogD(TAG, "download " + url + ": " + e);
			return null;
		} finally {
			if (conn != null) {
				// Runs on every path, including the early return for a bad status.
				conn.disconnect();
			}
		}
	}

	/**
	 * 保存到本地, 失败只记日志
	 */
	private static void saveLocal(String localPath, byte[] data) {
		// Without a path the downloaded bytes are only decoded, never stored.
		if (StringUtilBase.stringIsEmpty(localPath)) {
			return;
		}
		FileOutputStream fos = null;
		try {
			File file = new File(localPath);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			fos = new FileOutputStream(file);
			fos.write(data);
		} catch (Exception e) {
			LogUtilBase.LogD(TAG, "save " + localPath + ": " + e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
