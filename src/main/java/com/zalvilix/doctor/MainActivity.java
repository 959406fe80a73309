/*
 * The home screen inside a sliding-menu layout, acting as the hub the other screens lead back to.
 * onCreate stores a static instance and then init saves two share icons, records first-run
 * settings, wires the topbar buttons, loads FragmentMainPage into the content frame and starts a
 * version check. Network results arrive in RequestComplete or RequestError, which only post
 * messages to mHandler, so dialogs, toasts and navigation all run in handleMessage on the main
 * thread. Two messages delayed by one second open the left menu and check for a separately
 * installed app. Logging out needs a confirm dialog, a server request and then a local clear
 * before LoginActivity opens.
 */
package com.zalvilix.doctor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvilix.doctor.adapter.RightMenuListAdapter;
import com.zalvilix.doctor.core.WebApi;
import com.zalvilix.doctor.data.net.VersionInfo;
import com.zalvilix.doctor.fragment.FragmentMainPage;
import com.zalvilix.doctor.fragment.LeftSlidingMenuFragment;
import com.zalvilix.doctor.model.ModelItem;
import com.zalvilix.doctor.utils.AppConfig;
import com.zalvilix.doctor.utils.DBHelper;
import com.zalvilix.doctor.utils.LoginUtil;
import com.zalvilix.doctor.utils.SdLocal;
import com.zalvilix.doctor.utils.ShareConfig;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.BaseFragment;
import com.zalvilix.lib.config.AppManager;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.ImageUtilBase;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.UtilityBase;
import com.zalvilix.lib.widget.MyDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 程序主界面
 * 
 */
public class MainActivity extends BaseSlidingFragmentActivity implements
		AsyncRequest {
	public static final int REQUEST_CODE = 1000;
	/**
	 * Keys passed to WebApi and matched back with equals in RequestComplete and RequestError, so
	 * each request type needs its own distinct string.
	 */
	private static final String REQUEST_CHECK_APP_DOCTOR = "request_check_app_doctor";
	private static final String REQUEST_APP_LOGOUT = "request_app_logout"; // 医生退出登录请求

	// 消息定义
	private final int MSG_CHECK_DOCTOR_NO = 8;
	/**
	 * Codes switched on in mHandler.handleMessage; each must stay distinct or two cases would
	 * collide.
	 */
	private final int MSG_CHECK_DOCTOR_FAIL = 9;
	private final int MSG_CHECK_DOCTOR_YES = 10;
	private final int MSG_OPEN_SHOW_MENU = 11;
	private final int MSG_APP_LOGOUT_SUCCESS = 12;
	private final int MSG_APP_LOGOUT_FAIL = 13;
	private final int MSG_CHECK_OLD_APP = 100;

	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null before creation and
	 * after destruction; dialogs, the logout code and the handler use it as their Context.
	 */
	private static MainActivity mInstance = null;
	private ImageButton mTopbarSearchButton = null;
	private TextView mTopbarTitleTextView = null;
	private PopupWindow mPopWindow = null;
	/**
	 * Only a manual check sets this to true; the startup check passes false and leaves it
	 * unchanged, so silent checks toast only on a found update.
	 */
	private boolean mCheckUpdateNeedToast = false; // 检查版本更新时是否需要toast提示

	public static MainActivity getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		LogUtilBase.LogD(null, "MainActivity onCreate");

		// Assigned before init so the dialogs and handler messages that init schedules find a live
		// instance.
		mInstance = this;

		init();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mInstance = null;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		LogUtilBase.LogD(null, "MainActivity onNewIntent");

		// Reloads the main page from the "appYjingType" setting, which is a different key from the
		// "appLoginTipCurrentType" that init reads; both default to 0.
		int ke_type = AppConfig.getConfigInt("appYjingType", 0);
		initData(ke_type);
	}

	/**
	 * Replaces whatever fragment is in content_frame and closes the sliding menu to reveal it; the
	 * title and menu highlight are synced only when LeftSlidingMenuFragment already has an
	 * instance, so calls made before it exists leave the topbar as it was.
	 */
	public void switchContent(BaseFragment fragment, int selectedMenuIndex) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
		getSlidingMenu().showContent();

		// 更新标题栏及左侧菜单选中项 0：咨询 1：医管 2：设置
		LeftSlidingMenuFragment menuFragment = LeftSlidingMenuFragment
				.getInstance();
		if (menuFragment != null) {
			updateTopbar(selectedMenuIndex);
			menuFragment.switchMenuItem(selectedMenuIndex);
		}
	}

	private void init() {
		// 保存分享图标文件
		saveShareIcon();

		// 首次使用程序，设置应用程序默认启动配置
		boolean appFirstUse = AppConfig.getConfigBoolean("appFirstUse", true);
		// Runs once, because the flag is stored as false at once; the current time in milliseconds
		// is saved as both the cache-clean time and the first-start time.
		if (appFirstUse == true) {
			// 应用程序第一次使用
			AppConfig.setConfig("appFirstUse", false);
			// 设置缓存清理时间
			AppConfig.setConfig("appCleanTime", System.currentTimeMillis());
			// 首次启动
			AppConfig.setConfig("appFirstTime", System.currentTimeMillis());
		}

		// 数据库升级完成
		if (DBHelper.mIsUpgrade == true) {
			// Only lowers the upgrade flag; no data work happens here.
			DBHelper.mIsUpgrade = false;
		}

		// 清空临时变量参数
		ShareConfig.setConfig(this, "appMainMenuItem", 0);

		// topbar
		ImageButton leftButton = (ImageButton) findViewById(R.id.topbarLeftButton);
		ImageButton rightButton = (ImageButton) findViewById(R.id.topbarRightButton);
		mTopbarSearchButton = (ImageButton) findViewById(R.id.topbarSearchButton);

		// Each button gets its own listener instance, and the listener tells them apart by view
		// id.
		leftButton.setOnClickListener(new MyViewOnClickListener());
		rightButton.setOnClickListener(new MyViewOnClickListener());
		mTopbarSearchButton.setOnClickListener(new MyViewOnClickListener());

		mTopbarTitleTextView = (TextView) findViewById(R.id.topbarTitle);

		// Needed here because switchContent skips the title update while the left menu fragment
		// does not exist yet.
		updateTopbar(0); // 更新标题

		// 最后一次登录类型
		int keType = AppConfig.getConfigInt("appLoginTipCurrentType", 0);
		// 初始化数据
		initData(keType);

		// 检查版本更新
		checkAppUpdate(false);

		// 延时打开侧边栏
		mHandler.sendEmptyMessageDelayed(MSG_OPEN_SHOW_MENU, 1000);
		// 判断老版本是否安装
		mHandler.sendEmptyMessageDelayed(MSG_CHECK_OLD_APP, 1000);
	}

	/**
	 * Maps a menu index to its title; the search button is visible only for index 1, and any other
	 * index leaves the title and button untouched.
	 */
	private void updateTopbar(int selectedIndex) {
		switch (selectedIndex) {
		case 0: // 咨询
			mTopbarTitleTextView.setText(R.string.left_menu_zixun);
			mTopbarSearchButton.setVisibility(View.GONE);
			break;
		case 1: // 医管
			mTopbarTitleTextView.setText(R.string.left_menu_manage);
			mTopbarSearchButton.setVisibility(View.VISIBLE);
			break;
		case 2: // 设置
			mTopbarTitleTextView.setText(R.string.left_menu_setting);
			mTopbarSearchButton.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 判断是否已安装老版本医生端，若安装提示卸载
	 */
	private void checkIfOldApp() {
		// Runs one second after init through MSG_CHECK_OLD_APP; the dialog appears only if the
		// named package and activity are installed and this activity has not been destroyed in the
		// meantime.
		boolean flag = AppManager.checkIfInstallApplication(this,
				"com.zalvilix.doctor2",
				"com.zalvilix.doctor.ui.MainActivity");
		if (flag == true && mInstance != null) {
			LogUtilBase.LogD(null, "old doctor app exists");

			MyDialog dialog = new MyDialog(mInstance)
					.setTitle(R.string.dialog_tip)
					.setMessage(R.string.uninstall_message)
					.setPositiveButton(R.string.ok, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The cancel button has an empty handler, so declining leaves the
							// other app installed and the check runs again on the next onCreate.
							UtilityBase.uninstallApk(mInstance,
									"com.zalvilix.doctor2");
						}
					})
					.setNegativeButton(R.string.cancel, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});

			dialog.create(null);
			dialog.showMyDialog();
		}
	}

	/**
	 * Builds a new FragmentMainPage on every call, passes the type as the "ke_type" argument and
	 * shows it as menu index 0, replacing the current content.
	 */
	private void initData(int defaultKeType) {
		// 默认加载咨询menu
		Bundle putDataBundle = new Bundle();
		putDataBundle.putInt("ke_type", defaultKeType);

		FragmentMainPage fragmentMainPage = new FragmentMainPage();
		fragmentMainPage.setArguments(putDataBundle);

		switchContent(fragmentMainPage, 0);
	}

	/**
	 * 检查应用程序更新
	 */
	public void checkAppUpdate(boolean needToast) {
		// A manual check (true) remembers that results must be toasted and shows a start toast;
		// startup passes false and shows nothing.
		if (needToast) {
			mCheckUpdateNeedToast = needToast;
			UIHelper.showToast(this, R.string.check_update_begin,
					Gravity.BOTTOM);
		}

		// The answer comes back asynchronously through RequestComplete or RequestError under this
		// key.
		WebApi.getCheckAppVersion(this, REQUEST_CHECK_APP_DOCTOR);
	}

	/**
	 * 回退结束程序检查
	 */
	public void backFinishCheck() {
		// Exit confirmation: OK shows a progress dialog and sends the logout request; clearing
		// local data waits for the MSG_APP_LOGOUT_SUCCESS message.
		MyDialog dialog = new MyDialog(mInstance)
				.setIcon(R.drawable.dialog_title_icon)
				.setTitle(R.string.quit)
				.setMessage(R.string.quit_message)
				.setPositiveButton(R.string.ok, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 登出服务器
						showProgressDialog(false);
						WebApi.getAppLogout(
								LoginUtil.getLoginDoctorId(mInstance),
								mInstance, REQUEST_APP_LOGOUT);
					}
				})
				.setNegativeButton(R.string.cancel, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});

		dialog.create(null);
		dialog.showMyDialog();
	}

	/**
	 * 注销登陆操作
	 */
	public void logout() {
		// 清楚登陆数据
		LoginUtil.clearLoginInfo(mInstance);
		// 展示登录SplashActivity
		Intent intent = new Intent(mInstance, AppStartActivity.class);
		// Clears login data locally only, with no server request and without clearing share
		// settings, unlike the path through backFinishCheck.
		intent.putExtra("delay", false);
		startActivity(intent);
		finish();
	}

	/**
	 * Builds a new full-screen popup on each call; a touch that reaches the root view dismisses
	 * it, and returning false leaves the event unconsumed.
	 */
	private void showPopWindow() {
		View view = getLayoutInflater().inflate(
				R.layout.main_right_popwindow, null, false);
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismissPopWindow();
				return false;
			}
		});

		ListView listView = (ListView) view
				.findViewById(R.id.mainHelpListview);
		listView.setAdapter(new RightMenuListAdapter(this, ModelItem
				.getRightMenuItems()));

		// Full width and height and focusable; the transparent background drawable gives the
		// window a background while the screen behind stays visible.
		mPopWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
		mPopWindow.setBackgroundDrawable(new PaintDrawable(
                getResources().getColor(
                        com.zalvilix.lib.share.R.color.color_transparent)));

		ImageButton rightButton = (ImageButton) findViewById(R.id.topbarRightButton);
		// Anchored below the right topbar button.
		mPopWindow.showAsDropDown(rightButton);
	}

	/**
	 * Clears the field after dismissing so the right button's next click builds a fresh popup.
	 */
	public void dismissPopWindow() {
		if (mPopWindow != null && mPopWindow.isShowing()) {
			mPopWindow.dismiss();
			mPopWindow = null;
		}
	}

	/**
	 * 网络请求完成回调
	 */
	@Override
	public void RequestComplete(Object key, Object data) {
		// The key must be non-null, as equals is called on it.
		if (key.equals(REQUEST_CHECK_APP_DOCTOR)) {
			VersionInfo result = (VersionInfo) data;
			// An update is offered only for an "ok" message with a newer version code; for
			// example, server 12 against installed 11 posts YES, while 12 against 12, a null
			// result or another message posts NO, which counts as up to date rather than as a
			// failure.
			if (result != null && result.msg.equals("ok")
					&& result.version > AppManager.getVersionCode(this, "com.zalvilix.doctor_yuanwai")) {
				// 发现新版本，提示用户更新
				Message msg = new Message();
				msg.obj = result;
				msg.what = MSG_CHECK_DOCTOR_YES;
				mHandler.sendMessage(msg);
			} else {
				// 当前为最新版本
				mHandler.sendEmptyMessage(MSG_CHECK_DOCTOR_NO);
			}
		} else if (key.equals(REQUEST_APP_LOGOUT)) {
			// The response is forwarded uncast; the handler casts it to JSONObject.
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_APP_LOGOUT_SUCCESS;
			msg.obj = data;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void RequestError(Object key, int errorCode, String errorMessage) {
		// Errors only post messages; the user-visible reaction happens in mHandler.
		if (key.equals(REQUEST_CHECK_APP_DOCTOR)) {
			mHandler.sendEmptyMessage(MSG_CHECK_DOCTOR_FAIL);
		} else if (key.equals(REQUEST_APP_LOGOUT)) {
			mHandler.sendEmptyMessage(MSG_APP_LOGOUT_FAIL);
		}
	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CHECK_DOCTOR_NO: // 检查更新,当前为最新版本
				if (mCheckUpdateNeedToast) {
					UIHelper.showToast(mInstance, R.string.check_update_no,
							Gravity.CENTER);
				}
				break;
			case MSG_CHECK_DOCTOR_FAIL: // 检查更新失败
				if (mCheckUpdateNeedToast) {
					UIHelper.showToast(mInstance, R.string.check_update_fail,
							Gravity.CENTER);
				}
				break;
			case MSG_CHECK_DOCTOR_YES: // 提示应用版本更新信息
				VersionInfo version = (VersionInfo) msg.obj;
				showUpdateVersionDialog(version);
				break;
			case MSG_OPEN_SHOW_MENU: // 打开侧边栏操作
				getLeftRightSlidingMenu().showMenu(true);
				break;
			case MSG_APP_LOGOUT_SUCCESS: // 医生退出登录请求服务器，成功后本地退出
				JSONObject jsonObj = (JSONObject) msg.obj;
				int status = 0;
				try {
					// The status is read only for the log; a missing key leaves 0, and the local
					// logout below goes ahead whatever the server returned.
					status = jsonObj.getInt("status");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				LogUtilBase.LogD(null, "logout==>" + status);
				// 清楚登陆数据
				LoginUtil.clearLoginInfo(mInstance);
				// 清除分享数据
				ShareConfig.clearShareConfig(mInstance);
				// 隐藏progress dialog
				hideProgressDialog(false, false);
				// 展示登录页
				Intent intent = new Intent(mInstance, LoginActivity.class);
				startActivity(intent);
				// 结束程序
				finish();
				break;
			case MSG_APP_LOGOUT_FAIL: // 医生退出登录请求服务器失败
				// On failure only the progress dialog is hidden; login data are kept and the app
				// stays open.
				hideProgressDialog(false, true);
				break;
			case MSG_CHECK_OLD_APP: // 判断老版本是否安装
				checkIfOldApp();
				break;
			}
		}
	};

	/**
	 * Runs on every onCreate on the main thread and writes both icons at quality 75 to paths from
	 * SdLocal; the casts need both resources to be bitmap drawables, or a ClassCastException is
	 * thrown.
	 */
	private void saveShareIcon() {
		// 保存分享图标文件
		Drawable drawable = this.getResources().getDrawable(
				R.drawable.share_doctor_icon);
		BitmapDrawable bd = (BitmapDrawable) drawable;
		Bitmap bitmap = bd.getBitmap();
		String shareDoctorIconPath = SdLocal.getShareDoctorIconPath();
		ImageUtilBase.SaveImage(bitmap, shareDoctorIconPath, 75);

		Drawable drawable2 = this.getResources().getDrawable(
				R.drawable.share_user_icon);
		BitmapDrawable bd2 = (BitmapDrawable) drawable2;
		Bitmap bitmap2 = bd2.getBitmap();
		String shareUserIconPath = SdLocal.getShareUserIconPath();
		ImageUtilBase.SaveImage(bitmap2, shareUserIconPath, 75);
	}

	/**
	 * 点击返回键响应事件
	 */
	@Override
	public void onBackPressed() {
		// Back opens the menu when it is hidden; when it is already showing, the work is handed to
		// isApplicationEnterBackground rather than calling finish.
		if (getLeftRightSlidingMenu().isMenuShowing() == false) {
			// 返回首页
			getLeftRightSlidingMenu().showMenu(true);
		} else {
			// 是否退入后台运行
			UtilityBase.isApplicationEnterBackground(this);
		}
	}

	/**
	 * topbar点击监听事件
	 */
	class MyViewOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int rid = v.getId();
			switch (rid) {
			case R.id.topbarLeftButton: // 左侧滑动栏显示按钮
				getLeftRightSlidingMenu().showMenu();
				break;
			case R.id.topbarRightButton: // 右侧弹出菜单
				// Toggles the popup: a second tap on the right button closes it.
				if (mPopWindow != null && mPopWindow.isShowing()) {
					dismissPopWindow();
				} else {
					showPopWindow();
				}
				break;
			case R.id.topbarSearchButton: // 搜索操作
				Intent intent = new Intent(mInstance,
						SearchHistoryActivity.class);
				// Opens search with the push-down enter and exit animations.
				startActivityAnim(intent,
						com.zalvilix.lib.R.anim.lib_push_down_up_in,
						com.zalvilix.lib.R.anim.lib_push_down_up_out);
				break;
			}
		}
	}
}
