/*
 * Shows a title-less loading dialog with a transparent window from its own constructor, so
 * creating one displays it; destroyProgressDialog is the matching call that closes it.
 */
package com.zalvilix.lib.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.zalvilix.lib.R;
import com.zalvilix.lib.utils.LogUtilBase;

/**
 * 正在加载提示框, 创建即显示
 */
public class BufferProgressDialog extends Dialog {

	private static final String TAG = "BufferProgressDialog";

	public BufferProgressDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lib_buffer_progress_dialog);
		Window window = getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		setCanceledOnTouchOutside(false);
		// Any exception from show() is only logged, so the constructor always returns, possibly
		// with a dialog that is not showing.
		try {
			show();
		} catch (Exception e) {
			// Activity 已结束等情况下无法显示
			LogUtilBase.LogD(TAG, "show: " + e);
		}
	}

	/**
	 * 安全关闭
	 */
	public void destroyProgressDialog() {
		try {
			// The isShowing check skips dismiss for a dialog that never appeared or is already
			// closed.
			if (isShowing()) {
				dismiss();
			}
		} catch (Exception e) {
			// 窗口已不在 (window leaked / not attached)
			LogUtilBase.LogD(TAG, "dismiss: " + e);
		}
	}
}
