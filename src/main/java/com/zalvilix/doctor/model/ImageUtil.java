/*
 * Converts dp values to pixels using the screen density.
 */
package com.zalvilix.doctor.model;

import android.content.Context;

/**
 * 功能说明：尺寸换算
 */
public class ImageUtil {

	/**
	 * dp 转为像素
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
		// 0.5, so 5px.
		return (int) (dpValue * scale + 0.5f);
	}
}
