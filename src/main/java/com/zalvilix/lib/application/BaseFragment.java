package com.zalvilix.lib.application;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;

import com.zalvilix.lib.R;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.widget.BufferProgressDialog;

/**
 * 所有 Fragment 的父类
 */
public class BaseFragment extends Fragment {

	/** 正在加载提示框 */
	private BufferProgressDialog mProgressDialog = null;

	/**
	 * 在本 Fragment 的视图中查找控件, 视图未创建时返回 null
	 */
	public View findViewById(int id) {
		View root = getView();
		return root == null ? null : root.findViewById(id);
	}

	/**
	 * 打开正在加载提示框; needUiThread 为 true 时可在任意线程调用
	 */
	public void showProgressDialog(boolean needUiThread) {
		Runnable show = new Runnable() {
			@Override
			public void run() {
				Activity activity = getActivity();
				if (mProgressDialog == null && activity != null && !activity.isFinishing()) {
					mProgressDialog = new BufferProgressDialog(activity);
				}
			}
		};
		if (needUiThread && Looper.myLooper() != Looper.getMainLooper()) {
			UIHelper.postInUIThread(show, 0);
		} else {
			show.run();
		}
	}

	/**
	 * 关闭正在加载提示框, needToast 为 true 时提示网络连接失败
	 */
	public void hideProgressDialog(boolean needUiThread, final boolean needToast) {
		Runnable hide = new Runnable() {
			@Override
			public void run() {
				hideProgressDialog(needToast);
			}
		};
		if (needUiThread && Looper.myLooper() != Looper.getMainLooper()) {
			UIHelper.postInUIThread(hide, 0);
		} else {
			hide.run();
		}
	}

	private void hideProgressDialog(boolean needToast) {
		if (needToast) {
			Activity activity = getActivity();
			UIHelper.showToast(activity == null ? null : activity.getApplicationContext(),
					R.string.lib_check_network, Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
		}
		if (mProgressDialog != null) {
			mProgressDialog.destroyProgressDialog();
			mProgressDialog = null;
		}
	}
}
