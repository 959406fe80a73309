/*
 * Base screen with a left sliding menu. onCreate registers the activity with AppManager, sets up
 * analytics and builds the menu, while onResume and onPause switch the shared swipe-back flags on
 * BaseActivity and BaseFragmentActivity. It also runs the app-update flow: showUpdateVersionDialog
 * builds the prompt and showDownloadFileDialog starts the download. Download callbacks become
 * messages to mProgressHandler, which updates a blocking dialog for a forced update or the
 * status-bar notification from showNotification, then installs the file at 100 percent. mIsForce,
 * mIsDownLoad, mDownloadDilaog and notification carry state between these steps, so
 * showNotification must run before a non-forced download reports progress.
 */
package com.zalvilix.doctor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.zalvilix.doctor.data.net.VersionInfo;
import com.zalvilix.doctor.fragment.LeftSlidingMenuFragment;
import com.zalvilix.doctor.service.AppService;
import com.zalvilix.doctor.utils.AppConfig;
import com.zalvilix.doctor.utils.EnuoCountHelper;
import com.zalvilix.doctor.utils.SdLocal;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.application.BaseFragmentActivity;
import com.zalvilix.lib.config.AppManager;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.HttpRequest;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.utils.UmengHelper;
import com.zalvilix.lib.utils.UtilityBase;
import com.zalvilix.lib.widget.BufferProgressDialog;
import com.zalvilix.lib.widget.MyDialog;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * 所有SlidingFragmentActivity顶部的父类
 * 
 */
public class BaseSlidingFragmentActivity extends SlidingFragmentActivity {

	/** 更新进度条消息 */
	public static final int MSG_PROGRESS_CHANGED 	= 100;
	/** 更新进度条文件下载错误 */
	public static final int MSG_PROGRESS_ERROR 		= 101;
	
	/**
	 * Request code for the PendingIntent built in showNotification; with FLAG_UPDATE_CURRENT,
	 * later calls reuse that pending intent and replace its extras.
	 */
	public static final int REQUEST_CODE = 1000;

	/** 通知 */
	private NotificationManager mNotificationManager = null;
	/**
	 * Set by showNotification and read by the progress handler when the update is not forced; it
	 * stays null until showNotification has run.
	 */
	private Notification notification = null;
	/** 更新软件提示对话框 */
	private MyDialog mDownloadDilaog = null;
	/** 是否正在下载 */
	private boolean mIsDownLoad = false;
	/** 是否是强制更新 */
	private boolean mIsForce = false;

	/**
	 * Filled from getSlidingMenu and configured once in initLeftRightSlidingMenu during onCreate,
	 * so it is null before onCreate.
	 */
	private SlidingMenu mLeftRightSlidingMenu = null;

	public SlidingMenu getLeftRightSlidingMenu() {
		return mLeftRightSlidingMenu;
	}
	
	/** 正在加载提示框 */
	private BufferProgressDialog mProfressDialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//通知
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE); 
		// Puts this activity on the app-wide stack, so AppManager.currentActivity can return it
		// and finishAllActivity can close it; onDestroy takes it off again.
		AppManager.getAppManager().addActivity(this);
		
		//关闭umeng更新日志
		UmengHelper.setDebug(false);

		//打开umeng统计错误功能
		UmengHelper.onError(this);

		//更新umeng在线参数
		UmengHelper.updateOnlineConfig(this);
		
		// Resets the stored "enuoCountBegin" flag to false on every creation of a screen of this
		// type.
		AppConfig.setConfig("enuoCountBegin", false);
		
		//初始化左右侧滑菜单栏
		initLeftRightSlidingMenu();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Swipe-back is switched off on the other base classes while this screen is in front and
		// switched back on in onPause; the fields are static, so the setting is shared by every
		// instance.
		BaseActivity.mNeedSwipeBack = false;
		BaseFragmentActivity.mNeedSwipeBack = false;
		
		//页面统计
		UmengHelper.onResume(this);
		
		//APP离线统计
		EnuoCountHelper.getInstance().enuoCountBegin();

		//启动服务
		AppService.startAppService(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		BaseActivity.mNeedSwipeBack = true;
		BaseFragmentActivity.mNeedSwipeBack = true;
		
		//页面统计
		UmengHelper.onPause(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleared again on destroy so the flag set in onPause does not outlive this screen; the
		// activity is then removed from the AppManager stack.
		BaseActivity.mNeedSwipeBack = false;
		BaseFragmentActivity.mNeedSwipeBack = false;
		AppManager.getAppManager().finishActivity(this);
	}
	
	/**
	 * 初始化左右侧滑菜单栏
	 */
	private void initLeftRightSlidingMenu() {
		//设置SildingActivity的子页面布局
		setBehindContentView(R.layout.main_left_layout);
		
		//设置SildingActivity的子页面布局
		FragmentTransaction leftFragementTransaction = getSupportFragmentManager().beginTransaction();
		// The menu fragment goes into main_left_fragment inside the behind view set just above;
		// replace keeps a single copy if this runs again.
		LeftSlidingMenuFragment leftFragment = new LeftSlidingMenuFragment();
		leftFragementTransaction.replace(R.id.main_left_fragment, leftFragment);
		leftFragementTransaction.commit();
		
		//根据屏幕尺寸计算侧滑菜单的偏移量
		int windowWidth = getWindowManager().getDefaultDisplay().getWidth();
		int windowHeight = getWindowManager().getDefaultDisplay().getHeight();
		int offset = 0;
		// The offset is the width of content left visible when the menu is open. For example,
		// portrait 1080x1920 gives 1080 * 0.2 = 216 pixels, and landscape 1920x1080 gives 1920 *
		// 0.7 = 1344 pixels, so the menu is much narrower in landscape.
		if (UtilityBase.isScreenOriatationPortrait(this)) {
			offset = (int) (Math.min(windowWidth, windowHeight) * 0.2);
		} else {
			offset = (int) (Math.max(windowWidth, windowHeight) * 0.7);
		}
		
		mLeftRightSlidingMenu = getSlidingMenu();
		mLeftRightSlidingMenu.setMode(SlidingMenu.LEFT);
		mLeftRightSlidingMenu.setBehindOffset(offset);
		mLeftRightSlidingMenu.setFadeDegree(0.35f);
		// Full-screen touch mode lets a swipe anywhere on the content pull the menu open.
		mLeftRightSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		mLeftRightSlidingMenu.setShadowDrawable(R.drawable.shadow);
		mLeftRightSlidingMenu.setFadeEnabled(true);
		// The menu behind scrolls at a third of the content's speed, giving a parallax effect.
		mLeftRightSlidingMenu.setBehindScrollScale(0.333f);
	}

	//-----------------------------------------------------------------------------
	//函数: startActivityAnim 参数: 		intent 		将要启动的Activity 	
	//								resAnimEnter 进入动画 					
	//								int resAnimExit 退出动画
	//功能: 启动新Activity并带有转场动画
	//-----------------------------------------------------------------------------
	public void startActivityAnim(Intent intent, int resAnimEnter, int resAnimExit){
		// A null intent is ignored. Only the enter animation is applied; the screen being covered
		// uses 0, so it has no animation.
		if(intent != null){
			startActivity(intent);
			overridePendingTransition(resAnimEnter, 0);
		}
	}
	
	//-----------------------------------------------------------------------------
	//函数: finishActivityAnim 参数: 		resAnimEnter 进入动画 					
	//								int resAnimExit 退出动画
	//功能: 退出Activity时带有转场动画
	//-----------------------------------------------------------------------------
	public void finishActivityAnim(int resAnimEnter, int resAnimExit) {
		// overridePendingTransition is called right after finish so it applies to this closing
		// transition; the screen that reappears uses 0, so it has no animation.
		finish();
		overridePendingTransition(0, resAnimExit);
	}
	
	//-----------------------------------------------------------------------------
	//函数: showProgressDialog() 参数: ：
	//
	//功能: 打开正在加载提示框
	//-----------------------------------------------------------------------------
	public void showProgressDialog(boolean needUiThread){

		// A dialog is created only when none exists, so repeated calls before hideProgressDialog
		// keep one instance. With needUiThread the creation is posted through UIHelper, so
		// mProfressDialog can still be null when this method returns.
		if(mProfressDialog == null){
			if(needUiThread){
				UIHelper.postInUIThread(new Runnable() {
					@Override
					public void run() {
						mProfressDialog = new BufferProgressDialog(
								BaseSlidingFragmentActivity.this);
					}
				}, 0);
			}else{
				mProfressDialog = new BufferProgressDialog(
						BaseSlidingFragmentActivity.this);
			}
		}
	}
	
	//-----------------------------------------------------------------------------
	//函数: hideProgressDialog() 参数: 
	//
	//功能:  关闭正在加载提示框
	//-----------------------------------------------------------------------------
	private void hideProgressDialog(boolean needToast){
		
		// The network-check toast is shown whether or not a dialog is open.
		if(needToast){
			UIHelper.showToast(getApplicationContext(), R.string.lib_check_network,
					Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
		}
		
		// Destroying the dialog and setting the field to null lets the next showProgressDialog
		// create a fresh one.
		if (mProfressDialog != null) {
			mProfressDialog.destroyProgressDialog();
			mProfressDialog = null;
		}
	}

	public void hideProgressDialog(boolean needUiThread, final boolean needToast){
		
		// With needUiThread the hide is handed to UIHelper.postInUIThread instead of running at
		// once; needToast is final so the Runnable can read it.
		if(needUiThread){
			UIHelper.postInUIThread(new Runnable() {
				@Override
				public void run() {
					hideProgressDialog(needToast);
				}
			}, 0);
		}else{
			hideProgressDialog(needToast);
		}
	}
	
	/**
	 * 显示是否更新的对话框
	 * 
	 * @param versionInfo
	 *            文件的版本信息
	 */
	public void showUpdateVersionDialog(final VersionInfo versionInfo) {
		String msg="";
		String msg1=getString(R.string.sw_update_now_msg1);
		String msg2=getString(R.string.sw_update_now_msg2);
		String msg3=getString(R.string.sw_update_now_msg3);
		//旧版本 1.0.0 最新版本1.0.1
		String oldVerCode = String.valueOf(AppManager.getVersionCode(
				BaseSlidingFragmentActivity.this, "com.zalvilix.doctor_yuanwai"));
		// The installed version code becomes a dotted name only when it has exactly three digits:
		// for example, 101 becomes "1.0.1". Any other length leaves out msg1 and the old version.
		if (oldVerCode.length() == 3) {
			String oldVerName = new StringBuilder().append(oldVerCode.charAt(0))
					.append(".").append(oldVerCode.charAt(1)).append(".")
					.append(oldVerCode.charAt(2)).toString();
			msg = new StringBuilder().append(msg1).append(oldVerName)
					.append(",").toString();
		}
		msg = new StringBuilder().append(msg).append(msg2).toString();
		
		// The new version code is always split this way. It needs at least three digits or charAt
		// throws, and digits after the third are dropped: 1023 gives "1.0.2".
		String newVerCode = String.valueOf(versionInfo.version);
		String newVerName = new StringBuilder().append(newVerCode.charAt(0))
				.append(".").append(newVerCode.charAt(1)).append(".")
				.append(newVerCode.charAt(2)).toString();
		msg = new StringBuilder().append(msg).append(newVerName).append(msg3)
				.toString();
		// Release notes, when present, follow a blank line and the update-log heading.
		if (versionInfo.content != null && versionInfo.content.length() > 0) {
			msg = new StringBuilder().append(msg).append("\n\n").toString();
			msg = new StringBuilder()
					.append(msg)
					.append(getString(R.string.sw_update_update_log))
					.toString();
			msg = new StringBuilder().append(msg).append("\n").toString();
			msg = new StringBuilder().append(msg).append(versionInfo.content)
					.toString();
		}
		
		// The dialog is attached to whichever activity is on top of the AppManager stack, which
		// may not be this one. With no current activity nothing is shown and mIsForce stays
		// unchanged.
		Activity currentActivity = AppManager.getAppManager().currentActivity();
		if (currentActivity != null) {
			MyDialog dialog = new MyDialog(currentActivity)
					.setTitle(R.string.sw_update_now_tittle)
					.setIcon(R.drawable.dialog_title_icon).setMessage(msg);

			// For a forced update the negative button closes every activity instead of only
			// dismissing the dialog.
			if (versionInfo.isForce) {
				dialog.setNegativeButton(R.string.app_update_now_quit,
						new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// 退出应用
									AppManager.getAppManager()
											.finishAllActivity();
							}
						});
			}else{
				dialog.setNegativeButton(R.string.app_update_now_cancel, new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						//取消
					}
				});
			}
			//更新
			dialog.setPositiveButton(R.string.app_update_now_ok,
					new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// The progress handler sets mIsDownLoad when a percentage above zero
							// arrives and clears it at 100 or on error.
							if (mIsDownLoad) {
								UIHelper.showToast(BaseSlidingFragmentActivity.this, "正在下载...", Gravity.CENTER_HORIZONTAL
										| Gravity.CENTER);
							} else {
								String filePath = versionInfo.downFilesUrl;
								if (!StringUtilBase.stringIsEmpty(filePath)) {
									// A forced update shows progress in a blocking dialog.
									// Otherwise the notification is created first, because the
									// handler writes progress into notification, and then the
									// download starts.
									if (versionInfo.isForce) {
										showDownloadFileDialog(filePath);
									} else {
										Intent openIntent = new Intent(BaseSlidingFragmentActivity.this, MainActivity.class);
										showNotification(R.drawable.icon_notify,
												com.zalvilix.lib.share.R.string.app_name, openIntent);
										showDownloadFileDialog(filePath);
									}
								} else {
									UIHelper.showToast(BaseSlidingFragmentActivity.this, "下载地址有误", Gravity.CENTER_HORIZONTAL
											| Gravity.CENTER);
								}
							}
						}
					});
			dialog.create(null);
			// mIsForce is set here, before any download starts, and showDownloadFileDialog and the
			// handler use it to choose between dialog and notification. No code in this class sets
			// it back to false.
			if (versionInfo.isForce) {
				/** 强制更新 */
				mIsForce = true;
				dialog.setCancelable(false);
			}
			dialog.showMyDialog();
		}
	}

	/**
	 * 显示下载文件对话框
	 * 
	 * @param downloadUrl
	 *            下载地址
	 */
	public void showDownloadFileDialog(String downloadUrl) {

		/** 弹出进度对话框提示用户 */
		if (mIsForce) {
			Activity currentActivity = AppManager.getAppManager()
					.currentActivity();
			// With no top activity the method returns before the download starts.
			if (currentActivity == null) {
				return;
			}
			mDownloadDilaog = new MyDialog(currentActivity)
					.setTitle(R.string.sw_update_download_now_tittle)
					.setIcon(R.drawable.dialog_title_icon)
					.setProgressLayout(null)
					.setNegativeButton(R.string.app_update_now_quit,
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									// 退出整个应用程序
										AppManager.getAppManager()
												.finishAllActivity();
								}
							});
			mDownloadDilaog.create(null);
			// Neither a tap outside nor the back key closes this dialog; the quit button is the
			// only way out.
			mDownloadDilaog.setClickDismiss(false);
			mDownloadDilaog.setCancelable(false);
			mDownloadDilaog.showMyDialog();
		}

		/** 下载更新文件 */
		String filePath = SdLocal
				.getDownloadApkPath(getString(com.zalvilix.lib.share.R.string.app_name));

		HttpRequest.downloadFile(downloadUrl, filePath,
				new HttpRequest.OnDownloadProgress() {

					@Override
					public void onProgressChanged(int percent) {
						// Progress and errors are passed on as messages, so the dialog and
						// notification are updated on the thread that owns mProgressHandler.
						Message msg = new Message();
						msg.what = MSG_PROGRESS_CHANGED;
						msg.arg1 = percent;
						mProgressHandler.sendMessage(msg);
					}

					@Override
					public void onError(Exception e) {
						mProgressHandler.sendEmptyMessage(MSG_PROGRESS_ERROR);
					}
				});
	}

	@SuppressLint("HandlerLeak")
	private Handler mProgressHandler = new Handler() {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_CHANGED:
				int percent = msg.arg1;

				// The download counts as running only after a percentage above zero arrives.
				if (percent > 0) {
					mIsDownLoad = true;
				}

				if (mIsForce) {
					if (mDownloadDilaog != null && mDownloadDilaog.isShowing()) {
						ProgressBar bar = mDownloadDilaog
								.getProgressBar();
						bar.setMax(100);
						bar.setProgress(percent);
						TextView view = mDownloadDilaog
								.getProgressBarTextView();
						view.setText(percent + "%");
					}
				} else {
					// This branch needs notification to have been set by showNotification.
					notification.contentView.setProgressBar(R.id.progressBar,
							100, percent, false);
					notification.contentView.setTextViewText(
							R.id.notification_textview, percent + "%");
					mNotificationManager.notify(
							com.zalvilix.lib.share.R.string.app_name,
							notification);
				}

				// At 100 the file at the download path is installed. For a non-forced update the
				// notification is cancelled using the same app_name id passed to notify.
				if (percent == 100) {
					mIsDownLoad = false;
					UtilityBase.installApk(BaseSlidingFragmentActivity.this,
							SdLocal.getDownloadApkPath(getString(com.zalvilix.lib.share.R.string.app_name)));
					/** 移除状态栏中的notification */
					if (mNotificationManager != null && !mIsForce) {
						mNotificationManager
								.cancel(com.zalvilix.lib.share.R.string.app_name);
					}
				}
				break;

			case MSG_PROGRESS_ERROR:
				// Clearing the flag lets the user tap update again after a failure.
				mIsDownLoad = false;
				UIHelper.showToast(BaseSlidingFragmentActivity.this,
						R.string.download_apk_fail,
						Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
				break;

			default:
				break;
			}
		};
	};

	/**
	 * 在状态栏显示通知信息 创建Notification和NotificationManager
	 * 
	 * @param notifyId
	 *            通知的Id
	 */
	public void showNotification(int iconId, int notifyId, Intent openIntent) {
		long when = System.currentTimeMillis();
		// The id passed as notifyId must equal app_name, the id the handler uses, for progress
		// updates and the final cancel to reach this notification.
		notification = new Notification(iconId, "更新 ", when);
		RemoteViews rv = new RemoteViews(this.getPackageName(),
				R.layout.notification_download);
		// 设置进度
		rv.setProgressBar(R.id.progressBar, 100, 0, false);
		rv.setImageViewResource(R.id.ImageView, R.drawable.icon_notify);
		// Starts at 0 percent, and the handler then replaces the bar and text in place.
		rv.setTextViewText(R.id.notification_textview, "" + 0 + "%");
		PendingIntent contentIntent = PendingIntent.getActivity(this,
				REQUEST_CODE, openIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// 指定个性化视图
		notification.contentView = rv;
		// 指定内容意图
		notification.contentIntent = contentIntent;

		mNotificationManager.notify(notifyId, notification);

	}
}
