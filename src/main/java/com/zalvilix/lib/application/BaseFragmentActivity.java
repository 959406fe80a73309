/*
 * Same lifecycle bookkeeping as BaseActivity, for the support FragmentActivity: it joins the
 * AppManager stack in onCreate, leaves it in onDestroy, reports resume and pause to UmengHelper,
 * and owns one ProgressDialogHolder for its loading dialog.
 */
package com.zalvilix.lib.application;

import android.support.v4.app.FragmentActivity;
import android.content.Intent;
import android.os.Bundle;

import com.zalvilix.lib.config.AppManager;
import com.zalvilix.lib.utils.UmengHelper;

/**
 * 所有 FragmentActivity 的父类
 */
public class BaseFragmentActivity extends FragmentActivity {

	/** 是否需要滑动返回 (主页面 onPause 时置 true, onResume/onDestroy 时置 false) */
	public static boolean mNeedSwipeBack = false;

	/** 正在加载提示框 */
	private final ProgressDialogHolder mProgressDialog = new ProgressDialogHolder();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// AppManager ignores null and duplicate activities, so the stack holds each instance once.
		AppManager.getAppManager().addActivity(this);

		//关闭umeng更新日志
		UmengHelper.setDebug(false);
		//打开umeng统计错误功能
		UmengHelper.onError(this);
		//更新umeng在线参数
		UmengHelper.updateOnlineConfig(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		//页面统计
		UmengHelper.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		//页面统计
		UmengHelper.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The activity is already finishing here, so this call only removes its stack entry.
		AppManager.getAppManager().finishActivity(this);
	}

	/**
	 * 启动新Activity并带有转场动画
	 */
	public void startActivityAnim(Intent intent, int resAnimEnter, int resAnimExit) {
		if (intent != null) {
			startActivity(intent);
			overridePendingTransition(resAnimEnter, 0);
		}
	}

	/**
	 * 退出Activity时带有转场动画
	 */
	public void finishActivityAnim(int resAnimEnter, int resAnimExit) {
		finish();
		// Called straight after finish so the exit animation replaces the default close
		// transition; the 0 leaves the activity underneath unanimated.
		overridePendingTransition(0, resAnimExit);
	}

	/**
	 * 打开正在加载提示框; needUiThread 为 true 时可在任意线程调用
	 */
	public void showProgressDialog(boolean needUiThread) {
		mProgressDialog.show(this, needUiThread);
	}

	/**
	 * 关闭正在加载提示框, needToast 为 true 时提示网络连接失败
	 */
	public void hideProgressDialog(boolean needUiThread, boolean needToast) {
		mProgressDialog.hide(this, needUiThread, needToast);
	}
}
