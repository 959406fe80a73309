/*
 * Bitmap helpers for saving as PNG, decoding a file or byte array scaled down toward a requested
 * size, and turning a resource into a Bitmap. Both convertToBitmap overloads decode twice: the
 * first pass reads only the bounds, and the second decodes with the power-of-two inSampleSize
 * chosen by calculateInSampleSize. All methods log failures and return false or null.
 */
package com.zalvilix.lib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片工具
 */
public class ImageUtilBase {

	private static final String TAG = "ImageUtilBase";

	/**
	 * 以 PNG 保存图片 (quality 对 PNG 无效), 自动创建父目录; 失败返回 false
	 */
	public static boolean SaveImage(Bitmap bitmap, String path, int quality) {
		if (bitmap == null || StringUtilBase.stringIsEmpty(path)) {
			return false;
		}
		FileOutputStream fos = null;
		try {
			File file = new File(path);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			fos = new FileOutputStream(file);
			// compress reports an encoding failure by returning false without throwing; that
			// result is returned after the flush.
			boolean ok = bitmap.compress(Bitmap.CompressFormat.PNG, quality, fos);
			fos.flush();
			return ok;
		} catch (Exception e) {
			LogUtilBase.LogD(TAG, "SaveImage: " + e);
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 按目标尺寸采样解码本地图片, 失败返回 null
	 */
	public static Bitmap convertToBitmap(String path, int width, int height) {
		// A missing file returns before the bounds pass.
		if (StringUtilBase.stringIsEmpty(path) || !new File(path).exists()) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
			// are allocated.
			BitmapFactory.decodeFile(path, options);
			options.inSampleSize = calculateInSampleSize(options, width, height);
			// This must be reset, or the second decode would also return no bitmap.
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(path, options);
		} catch (Throwable e) {
			LogUtilBase.LogD(TAG, "convertToBitmap: " + e);
			return null;
		}
	}

	/**
	 * 按目标尺寸采样解码内存中的图片, 失败返回 null
	 */
	static Bitmap convertToBitmap(byte[] data, int width, int height) {
		// Empty arrays, such as readAll returns for a null stream, give null.
		if (data == null || data.length == 0) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inSampleSize = calculateInSampleSize(options, width, height);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Throwable e) {
			LogUtilBase.LogD(TAG, "convertToBitmap: " + e);
			return null;
		}
	}

	/**
	 * 资源图片转为 Bitmap, 失败返回 null
	 */
	public static Bitmap getBitmapByResId(Context context, int resId) {
		if (context == null) {
			return null;
		}
		try {
			// decodeResource returns null for drawables that are not bitmaps, such as XML shapes,
			// which leads to the drawing path below.
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
			if (bitmap != null) {
				return bitmap;
			}
			// 非位图资源 (如 xml 形状) 绘制成 Bitmap
			Drawable drawable = context.getResources().getDrawable(resId);
			if (drawable instanceof BitmapDrawable) {
				return ((BitmapDrawable) drawable).getBitmap();
			}
			// Shapes without an intrinsic size report -1, so at least 1x1 is used, since
			// createBitmap rejects sizes of zero or below.
			int w = Math.max(drawable.getIntrinsicWidth(), 1);
			int h = Math.max(drawable.getIntrinsicHeight(), 1);
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, w, h);
			drawable.draw(canvas);
			return bitmap;
		} catch (Exception e) {
			LogUtilBase.LogD(TAG, "getBitmapByResId: " + e);
			return null;
		}
	}

	/**
	 * Picks the largest power of two that keeps both decoded sides at or above the request; e.g.
	 * 4000x3000 with a request of 1000x700: 2 gives 2000x1500, 4 gives 1000x750, and 8 would give
	 * 375 height, below 700, so 4 is returned.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		// A non-positive requested size means decoding at full size.
		if (reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}
		while (height / (inSampleSize * 2) >= reqHeight && width / (inSampleSize * 2) >= reqWidth) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
