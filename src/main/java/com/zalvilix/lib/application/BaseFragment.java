/*
 * Base fragment giving a null-safe view lookup and a loading dialog bound to its host activity
 * through a ProgressDialogHolder.
 */
package com.zalvilix.lib.application;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 所有 Fragment 的父类
 */
public class BaseFragment extends Fragment {

	/** 正在加载提示框 */
	private final ProgressDialogHolder mProgressDialog = new ProgressDialogHolder();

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
		// getActivity() is null while detached; the holder then creates no dialog, and hide falls
		// back to the application context for its toast.
		mProgressDialog.show(getActivity(), needUiThread);
	}

	/**
	 * 关闭正在加载提示框, needToast 为 true 时提示网络连接失败
	 */
	public void hideProgressDialog(boolean needUiThread, boolean needToast) {
		mProgressDialog.hide(getActivity(), needUiThread, needToast);
	}
}
