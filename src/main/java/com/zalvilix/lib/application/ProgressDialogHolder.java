/*
 * Holds at most one BufferProgressDialog per owner. show creates it only when none exists and the
 * activity is live; hide optionally toasts a network message and then destroys the dialog. Both
 * can be moved onto the main thread.
 */
package com.zalvilix.lib.application;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;

import com.zalvilix.lib.R;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.widget.BufferProgressDialog;

/**
 * 正在加载提示框: BaseActivity、BaseFragmentActivity 和 BaseFragment 各持有一个
 */
class ProgressDialogHolder {

	private BufferProgressDialog mProgressDialog = null;

	/**
	 * 打开提示框; needUiThread 为 true 时可在任意线程调用. activity 为空或正在结束时不打开
	 */
	void show(final Activity activity, boolean needUiThread) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				// A second show before hide does nothing, and a null or finishing activity gets no
				// dialog.
				if (mProgressDialog == null && activity != null && !activity.isFinishing()) {
					mProgressDialog = new BufferProgressDialog(activity);
				}
			}
		}, needUiThread);
	}

	/**
	 * 关闭提示框, needToast 为 true 时提示网络连接失败
	 */
	void hide(final Activity activity, boolean needUiThread, final boolean needToast) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				if (needToast) {
					// With a null activity the context passed is null, and UIHelper then uses the
					// application instance.
					UIHelper.showToast(activity == null ? null : activity.getApplicationContext(),
							R.string.lib_check_network, Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
				}
				if (mProgressDialog != null) {
					mProgressDialog.destroyProgressDialog();
					mProgressDialog = null;
				}
			}
		}, needUiThread);
	}

	/** 已在主线程时立即执行, 以免之后同步的关闭抢在投递的打开之前 */
	private static void runOnUi(Runnable r, boolean needUiThread) {
		// With needUiThread false the runnable runs on the caller's thread, whichever thread that
		// is.
		if (needUiThread && Looper.myLooper() != Looper.getMainLooper()) {
			UIHelper.postInUIThread(r, 0);
		} else {
			r.run();
		}
	}
}
