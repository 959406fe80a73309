/*
 * Step of password recovery where the user enters the SMS code sent to the phone number passed in
 * the "phone" extra. Clicks go through MyViewOnClickListener to WebApi calls, each tagged with a
 * request string. Results come back through RequestComplete or RequestError, which pass the data
 * to mHandler under a matching message code. mHandler checks JsonResult.code. A confirmed code
 * opens ResetPassWordActivity with the same phone number, and a successful resend restarts the
 * 120-second countdown that keeps the resend button disabled. mPhone is set once in setData and
 * shared by both requests and the next screen.
 */
package com.zalvilix.doctor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilix.doctor.core.WebApi;
import com.zalvilix.doctor.data.net.JsonResult;
import com.zalvilix.doctor.widget.TopBar;
import com.zalvilix.lib.R;
import com.zalvilix.lib.application.BaseFragmentActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.utils.UtilityBase;

/**
 * 获取验证码
 */
public class ObtainVerifyCodeActivity extends BaseFragmentActivity implements
		TopBar.OnTopbarLeftButtonListener, AsyncRequest {
	/**
	 * Request tags passed to WebApi. They come back as object in RequestComplete and RequestError
	 * and tell the two requests apart.
	 */
	private final static String REQUEST_VERIFY_CODE_STATE = "REQUEST_VERIFY_CODE_STATE";// 验证获取的验证码是否正确
	private final static String REQUEST_REGET_VERIFY_CODE = "REQUEST_REGET_VERIFY_CODE";// 重新获取验证码
	/**
	 * Message codes for mHandler, one per request tag.
	 */
	private final static int MSG_APP_VERIFY_CODE_STATE = 1;
	private final static int MSG_APP_REGET_VERIFY_CODE = 2;

	private String mPhone;
	/**
	 * Holds the most recently started countdown. Each call to countDown replaces it with a new
	 * timer.
	 */
	private CountDownTimer mCountTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.zalvilix.doctor_yuanwai.R.layout.obtain_verify_code_activity);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		init();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Recomputes the content width whenever the orientation changes, because portrait and
		// landscape use different rules.
		setLoginWidth();
	}

	/**
	 * 控制登陆宽度
	 */
	private void setLoginWidth() {
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		LinearLayout ContentLayout = (LinearLayout) findViewById(com.zalvilix.doctor_yuanwai.R.id.obtain_verify_code_content_layout);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ContentLayout.getLayoutParams();
		// Portrait uses the full shorter screen side. Landscape uses 70% of the longer side: for a
		// 1920x1080 landscape display, that is 1344 pixels.
		if (UtilityBase.isScreenOriatationPortrait(this))
			params.width = (int) (Math.min(width, height) * 1.0f);
		else
			params.width = (int) (Math.max(width, height) * 0.7f);
		ContentLayout.setLayoutParams(params);
	}

	/**
	 * 初始化组件
	 */
	private void init() {
		setLoginWidth();

		TopBar topbar = (TopBar) findViewById(com.zalvilix.doctor_yuanwai.R.id.topBar);
		topbar.setTopbarTitle(com.zalvilix.doctor_yuanwai.R.string.find_password_activity_layout_title);
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setLeftButton(com.zalvilix.doctor_yuanwai.R.drawable.back_selector);

		Button submit_button = (Button) findViewById(com.zalvilix.doctor_yuanwai.R.id.obtain_verify_code_activity_layout_submit_button);
		Button get_verify_code = (Button) findViewById(com.zalvilix.doctor_yuanwai.R.id.obtain_verify_code_activity_layout_get_verify_code);
		submit_button.setOnClickListener(new MyViewOnClickListener());
		get_verify_code.setOnClickListener(new MyViewOnClickListener());

		setData();
		// The resend button starts disabled and counting down as soon as the screen opens.
		countDown();
	}

	// 倒计时
	@SuppressLint("ResourceAsColor")
	private void countDown() {
		final Button get_verify_code = (Button) findViewById(com.zalvilix.doctor_yuanwai.R.id.obtain_verify_code_activity_layout_get_verify_code);
		get_verify_code.setEnabled(false);
		long time = 120000; // 毫秒 120秒
		long interval = 1000; // 1秒
		mCountTimer = new CountDownTimer(time, interval) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division truncates, so 119,500 ms remaining shows as 119.
				get_verify_code.setText(new StringBuilder().append(millisUntilFinished / 1000).append("秒后重新获取").toString());
			}

			@Override
			@SuppressLint("ResourceAsColor")
			public void onFinish() {
				// Only when the full 120 seconds have passed is resending allowed again.
				get_verify_code.setEnabled(true);
				get_verify_code.setText(com.zalvilix.doctor_yuanwai.R.string.obtain_verify_code_activity_layout_obtain_verify_code_text);
			}
		};
		mCountTimer.start();
	}

	/**
	 * 数据初始化
	 */
	private void setData() {
		Bundle dataBundle = getIntent().getExtras();
		if (dataBundle != null) {
			// If the intent has no extras, mPhone stays null and is passed that way to both WebApi
			// calls and the next screen.
			mPhone = dataBundle.getString("phone");
			TextView phone_text = (TextView) findViewById(com.zalvilix.doctor_yuanwai.R.id.phone_text);
			phone_text.setText(new StringBuilder().append(getResources().getString(com.zalvilix.doctor_yuanwai.R.string.obtain_verify_code_activity_layout_text)).append(mPhone).toString());
		}
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		finishActivityAnim(R.anim.lib_push_left_right_in, R.anim.lib_push_left_right_out);
	}

	@Override
	public void onBackPressed() {
		finishActivityAnim(R.anim.lib_push_left_right_in, R.anim.lib_push_left_right_out);
	}

	private class MyViewOnClickListener implements View.OnClickListener {
		@SuppressLint("CutPasteId")
		@Override
		public void onClick(View v) {
			int rid = v.getId();
			switch (rid) {
			case com.zalvilix.doctor_yuanwai.R.id.obtain_verify_code_activity_layout_get_verify_code:
				// 再次获取验证码
				showProgressDialog(false);
				WebApi.getFindPassWordVerifyCode(mPhone, "2", "2",
						ObtainVerifyCodeActivity.this, REQUEST_REGET_VERIFY_CODE);
				break;
			case com.zalvilix.doctor_yuanwai.R.id.obtain_verify_code_activity_layout_submit_button:

				EditText verify_code_edittext = (EditText) findViewById(com.zalvilix.doctor_yuanwai.R.id.obtain_verify_code_activity_layout_get_verify_code_phone_edittext);
				String verify_code_edittext_text = verify_code_edittext.getText().toString().trim();
				// A blank or whitespace-only entry shows a toast and sends no request.
				if (StringUtilBase.stringIsEmpty(verify_code_edittext_text)) {
					UIHelper.showToast(ObtainVerifyCodeActivity.this,
							com.zalvilix.doctor_yuanwai.R.string.obtain_verify_code_activity_tusi_please_input_receive_verify_code, Gravity.CENTER);
				} else {
					showProgressDialog(true);
					// ResetPassWordActivity
					WebApi.getVerifyCodeState(mPhone, verify_code_edittext_text,
							ObtainVerifyCodeActivity.this, REQUEST_VERIFY_CODE_STATE);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void RequestComplete(Object object, Object data) {
		// object is the tag given to WebApi, compared with equals, so it must not be null. Tags
		// that match neither constant are ignored.
		if (object.equals(REQUEST_VERIFY_CODE_STATE)) {
			// The result goes through mHandler so the view and navigation work runs on the thread
			// that owns mHandler.
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_APP_VERIFY_CODE_STATE;
			msg.obj = data;
			mHandler.sendMessage(msg);
			hideProgressDialog(true, false);
		} else if (object.equals(REQUEST_REGET_VERIFY_CODE)) {
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_APP_REGET_VERIFY_CODE;
			msg.obj = data;
			mHandler.sendMessage(msg);
			hideProgressDialog(true, false);
		}
	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_APP_VERIFY_CODE_STATE:
				JsonResult jr = (JsonResult) msg.obj;
				// A null result, or a code that is neither CODE_SUCCESS nor CODE_FAIL, leaves the
				// screen unchanged with no feedback.
				if (jr != null && jr.code == JsonResult.CODE_SUCCESS) {// 验证码是否正确
					Intent intent = new Intent(
							ObtainVerifyCodeActivity.this, ResetPassWordActivity.class);
					intent.putExtra("phone", mPhone);
					startActivityAnim(intent, R.anim.lib_push_left_right_in, R.anim.lib_push_left_right_out);
				} else if (jr != null && jr.code == JsonResult.CODE_FAIL) {
					UIHelper.showToast(ObtainVerifyCodeActivity.this,
							com.zalvilix.doctor_yuanwai.R.string.obtain_verify_code_activity_tusi_please_input_correct_verify_code, Gravity.CENTER);
				}
				break;
			case MSG_APP_REGET_VERIFY_CODE:
				JsonResult jrget = (JsonResult) msg.obj;
				if (jrget != null && jrget.code == JsonResult.CODE_SUCCESS) {
					// The new timer disables the button again and restarts the 120-second count.
					countDown();
					UIHelper.showToast(ObtainVerifyCodeActivity.this, "验证码发送成功",
							Gravity.CENTER);
				} else if (jrget != null) {
					UIHelper.showToast(ObtainVerifyCodeActivity.this, jrget.msg,
							Gravity.CENTER);
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void RequestError(Object object, int errorId, String errorMessage) {
		// On a failed request, only the progress dialog is closed. The screen and countdown stay
		// as they were.
		if (object.equals(REQUEST_VERIFY_CODE_STATE)) {
			hideProgressDialog(true, true);
		} else if (object.equals(REQUEST_REGET_VERIFY_CODE)) {
			hideProgressDialog(true, true);
		}
	}
}
