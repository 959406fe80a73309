/*
 * Draws the current image cropped into the circle inscribed in the padded content area, in place
 * of ImageView's own drawing. onDraw turns the drawable into a bitmap through getBitmap. It builds
 * a BitmapShader whose matrix scales that bitmap to cover the area and centres it, then fills a
 * circle with the shader. The shader is rebuilt only when the bitmap object or the content size
 * changes, which mShaderBitmap, mShaderWidth and mShaderHeight track between draws.
 */
package com.zalvilix.lib.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片：把当前图片居中裁剪后画在内切圆内。
 * setImageBitmap/setImageDrawable/setImageResource 设置的图片都按此显示。
 */
public class CircularImageView extends ImageView {
	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Matrix mShaderMatrix = new Matrix();
	/** 当前着色器使用的图片及其对应的显示区域大小 */
	private Bitmap mShaderBitmap = null;
	private int mShaderWidth;
	private int mShaderHeight;
	/** 非 BitmapDrawable 绘制到的图片 */
	private Bitmap mDrawableBitmap = null;

	public CircularImageView(Context context) {
		super(context);
	}

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int width = getWidth() - left - getPaddingRight();
		int height = getHeight() - top - getPaddingBottom();
		// In these cases nothing at all is drawn, because super.onDraw is never called.
		if (drawable == null || width <= 0 || height <= 0) {
			return;
		}
		Bitmap bitmap = getBitmap(drawable, width, height);
		if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
			return;
		}
		if (bitmap != mShaderBitmap || width != mShaderWidth || height != mShaderHeight) {
			BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			// 居中裁剪：按较小的缩放充满显示区域
			int bitmapWidth = bitmap.getWidth();
			int bitmapHeight = bitmap.getHeight();
			float scale;
			float dx = 0;
			float dy = 0;
			// Cross-multiplying compares the aspect ratios without division. Example: a 200x100
			// bitmap in a 100x100 area gives 200*100 > 100*100, so scale = 100/100 = 1.0 and dx =
			// (100 - 200)/2 = -50, and only the middle 100 columns fall inside the area.
			if (bitmapWidth * height > width * bitmapHeight) {
				scale = height / (float) bitmapHeight;
				dx = (width - bitmapWidth * scale) / 2f;
			} else {
				scale = width / (float) bitmapWidth;
				dy = (height - bitmapHeight * scale) / 2f;
			}
			mShaderMatrix.setScale(scale, scale);
			// Scaling comes first and translating second, so the offset is in view pixels; the
			// padding is added because the shader works in canvas coordinates.
			mShaderMatrix.postTranslate(left + dx, top + dy);
			shader.setLocalMatrix(mShaderMatrix);
			mBitmapPaint.setShader(shader);
			mShaderBitmap = bitmap;
			mShaderWidth = width;
			mShaderHeight = height;
		}
		// The radius is half the shorter side, so in a non-square area the circle touches only the
		// two shorter edges.
		canvas.drawCircle(left + width / 2f, top + height / 2f, Math.min(width, height) / 2f, mBitmapPaint);
	}

	/**
	 * BitmapDrawable 直接取其图片；其他 Drawable 每次绘制到一张同尺寸的图片上
	 */
	private Bitmap getBitmap(Drawable drawable, int width, int height) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// A drawable without an intrinsic size, such as a plain colour, is rendered at the content
		// size.
		int bitmapWidth = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
		int bitmapHeight = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
		// When the size is unchanged the same Bitmap object is cleared and redrawn. onDraw's
		// identity check then keeps the existing shader, which samples the freshly drawn pixels.
		if (mDrawableBitmap == null || mDrawableBitmap.getWidth() != bitmapWidth
				|| mDrawableBitmap.getHeight() != bitmapHeight) {
			mDrawableBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
		} else {
			mDrawableBitmap.eraseColor(Color.TRANSPARENT);
		}
		Canvas canvas = new Canvas(mDrawableBitmap);
		// The old bounds are put back afterwards, so drawing into the bitmap does not move the
		// drawable for anyone else using it.
		Rect oldBounds = drawable.copyBounds();
		drawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
		drawable.draw(canvas);
		drawable.setBounds(oldBounds);
		return mDrawableBitmap;
	}
}
