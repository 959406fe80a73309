/*
 * Shows the app's version and environment, and offers an update check plus links to the protocol
 * and help screens. Tapping check update fires a version request. Its reply arrives in
 * RequestComplete, which compares the server version with the installed version code and posts one
 * of three message codes to the handler. The handler then shows the update dialog or a toast on
 * the UI thread.
 */
package com.zalvilix.doctor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zalvilix.doctor.core.WebApi;
import com.zalvilix.doctor.data.net.VersionInfo;
import com.zalvilix.doctor.widget.TopBar;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.config.AppManager;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;

/**
 * 关于界面
 */
public class MyAboutActivity extends BaseMainActivity implements
		TopBar.OnTopbarLeftButtonListener, AsyncRequest {
	/**
	 * Request tag matched in both callbacks to recognise the version check reply.
	 */
	private final String REQUEST_CHECK_APP360 = "request_check_app360";
	/**
	 * Handler codes for a newer version found, already current, and request failed.
	 */
	private final int MSG_CHECK_APP360_YES = 20;
	private final int MSG_CHECK_APP360_NO = 21;
	private final int MSG_CHECK_APP360_FAIL = 22;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CHECK_APP360_YES:
				VersionInfo version = (VersionInfo) msg.obj;
				// The VersionInfo from RequestComplete is passed on unchanged, so the dialog gets
				// the server's version data.
				showUpdateVersionDialog(version);
				break;
			case MSG_CHECK_APP360_NO:
				UIHelper.showToast(MyAboutActivity.this,
						R.string.check_update_no, Gravity.BOTTOM);
				break;
			case MSG_CHECK_APP360_FAIL:
				UIHelper.showToast(MyAboutActivity.this,
						R.string.check_network, Gravity.BOTTOM);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_about);
		initView();
	}

	private void initView() {
		TopBar topbar = (TopBar) findViewById(R.id.about_index_fragment_topbar);
		topbar.setTopbarTitle("关于怡诺医生");
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setLeftButton(R.drawable.back_selector);

		TextView versionText = (TextView) findViewById(R.id.versionText);
		try {
			String packageName = getPackageName();
			// versionName of the installed package; if the lookup fails, it is only logged and the
			// text view keeps its layout text.
			String version = getPackageManager().getPackageInfo(packageName, 0).versionName;
			String resultStr = String.format(getResources().getString(R.string.about_version_text), version);
			
			// The current environment text is appended directly after the formatted version
			// string.
			resultStr += AppManager.getCurrentEnvironment();
			versionText.setText(resultStr);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		findViewById(R.id.checkUpdateLayout).setOnClickListener(
				new MyViewOnclicklistener());
		findViewById(R.id.protocolLayout).setOnClickListener(
				new MyViewOnclicklistener());
		findViewById(R.id.help_Layout).setOnClickListener(
				new MyViewOnclicklistener());
	}

	class MyViewOnclicklistener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int rid = v.getId();
			switch (rid) {
			case R.id.checkUpdateLayout:							//检查更新
					// No progress dialog is shown for this check, so this toast is the only sign
					// that it started.
					UIHelper.showToast(MyAboutActivity.this, "开始检查更新", Gravity.BOTTOM);
					WebApi.getCheckAppVersion(MyAboutActivity.this,
							REQUEST_CHECK_APP360);
				break;
			case R.id.protocolLayout:							//协议
				startActivityAnim(new Intent(MyAboutActivity.this,
						DoctorProtocolActivity.class),
						com.zalvilix.lib.R.anim.lib_push_left_right_in,
						com.zalvilix.lib.R.anim.lib_push_left_right_out);
				break;
			case R.id.help_Layout:								//帮助
				startActivityAnim(new Intent(MyAboutActivity.this,
						HelpActivity.class), com.zalvilix.lib.R.anim.lib_push_left_right_in,
						com.zalvilix.lib.R.anim.lib_push_left_right_out);
				break;
			}
		}
	}

	@Override
	public void RequestComplete(Object object, Object data) {
		if (object.equals(REQUEST_CHECK_APP360)) {
			VersionInfo result = (VersionInfo) data;
			// A null reply posts nothing, so the user gets no result toast for it.
			if (result != null) {
				// Example: a server version of 12 against an installed code of 11, with msg "ok",
				// posts YES. A version of 11 against 11, or any msg other than "ok", posts NO.
				int versionCode = AppManager.getVersionCode(
						MyAboutActivity.this,
						"com.zalvilix.doctor_yuanwai");
				if (result.msg.equals("ok") && result.version > versionCode) {
					Message msg = new Message();
					msg.obj = result;
					msg.what = MSG_CHECK_APP360_YES;
					// A zero delay makes this the same as an immediate sendMessage.
					handler.sendMessageDelayed(msg, 0);
				} else {
					handler.sendEmptyMessage(MSG_CHECK_APP360_NO);
				}
				hideProgressDialog(true, false);
			}
		}
	}

	@Override
	public void RequestError(Object object, int errorId, String errorMessage) {
		// A failed version check shows the network toast through the handler.
		if (object.equals(REQUEST_CHECK_APP360)) {
			handler.sendEmptyMessage(MSG_CHECK_APP360_FAIL);
		}
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
				com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	/**
	 * 返回键点击事件
	 */
	@Override
	public void onBackPressed() {
		// super is not called; the screen is closed through finishActivityAnim with the same slide
		// animations as the top bar back button.
		this.finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
				com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
}
