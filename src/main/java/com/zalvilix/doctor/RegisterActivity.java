/*
 * Runs the sign-up screen. A click on the code button checks the phone number and asks the server
 * for a verification code. A click on the next button checks phone, code and both password fields,
 * then posts the registration. Each request goes through WebApi with this activity as the
 * AsyncRequest callback and a string tag; RequestComplete matches the tag, wraps the result in a
 * Message for mHandler and closes the progress dialog. The handler then starts the resend
 * countdown, shows the server's message, or opens PerfectionDataActivity with the new doctor id,
 * while isSubmitButton is shared between the click listener and the handler.
 */
package com.zalvilix.doctor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalvilix.doctor.core.WebApi;
import com.zalvilix.doctor.data.net.JsonResult;
import com.zalvilix.doctor.widget.TopBar;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.BaseFragmentActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.EmojiFilter;
import com.zalvilix.lib.utils.OnMyFocusChangeListener;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.utils.UtilityBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseFragmentActivity implements TopBar.OnTopbarLeftButtonListener, AsyncRequest {


	// 该事件是AsyncRequest的标示
	private static final String REQUEST_REGISTER_VERIFY_CODE = "request_register_verify_code";
	private static final String REQUEST_REGISTER = "request_register";

	/**
	 * Message.what codes switched on in mHandler; each value must stay distinct from the others or
	 * two cases would collide.
	 */
	private static final int MSG_APP_PHONE_NOT_REGISTER = 1;
	private static final int MSG_APP_PHONE_ALREADY_REGISTER = 2;

	private static final int MSG_APP_NEXT_STEP = 10;
	private static final int MSG_APP_GET_REGISTER_VERIFY_CODE_SUCCESS = 20;
	private static final int MSG_APP_GET_REGISTER_SUCCESS = 21;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		// Keeps the soft keyboard hidden when the screen opens, so the form is visible until a
		// field is tapped.
		getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		init();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Portrait uses the shorter screen side in full, landscape uses 70% of the longer side, e.g.
	 * 1920x1080 in landscape gives 1344 pixels.
	 */
	private void setLoginWidth() {
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();

		LinearLayout ContentLayout = (LinearLayout) this.findViewById(R.id.register_content_layout);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ContentLayout.getLayoutParams();
		if (UtilityBase.isScreenOriatationPortrait(this)) {
			params.width = (int) (Math.min(width, height) * 1.0f);
		} else {
			params.width = (int) (Math.max(width, height) * 0.7f);
		}
		ContentLayout.setLayoutParams(params);
	}

	private void init() {
		TopBar topbar = (TopBar) this.findViewById(R.id.register_topBar);
		topbar.setTopbarTitle("注册");
		topbar.setLeftButton(R.drawable.back_selector);
		topbar.setOnTopbarLeftButtonListener(this);

		Button next_button = (Button) this.findViewById(R.id.register_activity_layout_next_submit_button);
		Button get_verify_code_button = (Button) this.findViewById(R.id.register_activity_layout_get_verify_code);

		EditText phone_edittext = (EditText) this.findViewById(R.id.register_activity_layout_phone_edittext);
		// setFilters replaces any filters declared in the layout, so EmojiFilter becomes the only
		// input filter on the phone field.
		phone_edittext.setFilters(new InputFilter[] { new EmojiFilter() });
		phone_edittext.setOnFocusChangeListener(new OnMyFocusChangeListener(this));

		// Both buttons get a listener of the same class, which tells them apart by view id.
		next_button.setOnClickListener(new MyViewOnClickListener());
		get_verify_code_button.setOnClickListener(new MyViewOnClickListener());
	}

	/**
	 * Validates the form in a fixed order and stops at the first failing check with a toast, so
	 * only one message is shown per click.
	 */
	private class MyViewOnClickListener implements View.OnClickListener {

		@SuppressLint("CutPasteId")
		@Override
		public void onClick(View v) {
			int rid = v.getId();
			switch (rid) {
			case R.id.register_activity_layout_next_submit_button:// 点击下一步
				EditText phone_edittext = (EditText) RegisterActivity.this.findViewById(R.id.register_activity_layout_phone_edittext);
				String phone_edittext_text = phone_edittext.getText().toString().trim();
				// The phone must be non-empty after trimming and must pass StringUtilBase.isPhone
				// before any other field is read.
				if (!StringUtilBase.stringIsEmpty(phone_edittext_text) && isPhone(phone_edittext_text)) {
					EditText verify_code_edittext = (EditText) RegisterActivity.this.findViewById(R.id.register_activity_layout_verify_code_edittext);
					String verify_code_edittext_text = verify_code_edittext.getText().toString().trim();
					if (!StringUtilBase.stringIsEmpty(verify_code_edittext_text)) {
						EditText password_edittext = (EditText) RegisterActivity.this.findViewById(R.id.register_activity_layout_set_password_edittext);
						String password_edittext_text = password_edittext.getText().toString().trim();
						// Accepts 6 to 20 characters after trimming, e.g. "abc12" (5) is rejected
						// and "abc123" (6) passes.
						if (password_edittext_text.length() > 5 && password_edittext_text.length() < 21) {
							EditText affirm_password_edittext = (EditText) RegisterActivity.this.findViewById(R.id.register_activity_layout_affirm_password_edittext);
							String affirm_password_edittext_text = affirm_password_edittext.getText().toString().trim();

							// Both values are compared after trimming, and the trimmed password
							// and confirmation are both sent to the server.
							if (affirm_password_edittext_text.equals(password_edittext_text)) {
								// The dialog opened here is closed in RequestComplete or
								// RequestError for REQUEST_REGISTER.
								showProgressDialog(false);
								WebApi.postRegisterReturnJson(phone_edittext_text, verify_code_edittext_text, password_edittext_text, affirm_password_edittext_text, RegisterActivity.this,
										REQUEST_REGISTER);
							} else {
								UIHelper.showToast(RegisterActivity.this, R.string.register_activity_edittext_tusi_password_unlike, Gravity.CENTER);
							}
						} else {
							UIHelper.showToast(RegisterActivity.this, R.string.register_activity_edittext_tusi_password, Gravity.CENTER);
						}
					} else {
						UIHelper.showToast(RegisterActivity.this, R.string.register_activity_layout_verify_code_text, Gravity.CENTER);
					}
					// Set whenever the phone is valid, whether or not the later checks passed; the
					// MSG_APP_PHONE_NOT_REGISTER case in mHandler reads and clears it.
					isSubmitButton = true;
				} else {
					UIHelper.showToast(RegisterActivity.this, R.string.find_password_activity_tusi_please_input_valid_phone, Gravity.CENTER);
				}
				break;
			case R.id.register_activity_layout_get_verify_code:
				EditText phone_edittext1 = (EditText) RegisterActivity.this.findViewById(R.id.register_activity_layout_phone_edittext);
				String phone_edittext_text1 = phone_edittext1.getText().toString().trim();
				if (!StringUtilBase.stringIsEmpty(phone_edittext_text1) && isPhone(phone_edittext_text1)) {
					showProgressDialog(false);
					// No countdown starts here; it starts only once the handler sees a success
					// code in the reply.
					WebApi.getRegisterVerifyCode(phone_edittext_text1, "2", "1", RegisterActivity.this, REQUEST_REGISTER_VERIFY_CODE);
				} else {
					UIHelper.showToast(RegisterActivity.this, R.string.find_password_activity_tusi_please_input_valid_phone, Gravity.CENTER);
				}
				break;
			}
		}

	}

	/**
	 * Disables the code button for 120000 ms and relabels it every 1000 ms, so a new code can be
	 * requested at most once per two minutes from this button.
	 */
	private void countDown() {
		final Button get_verify_code = (Button) this.findViewById(R.id.register_activity_layout_get_verify_code);
		get_verify_code.setEnabled(false);

		long time = 120 * 1000;// 2分钟
		long interval = 1000;// 1秒
		new CountDownTimer(time, interval) {

			public void onTick(long millisUntilFinished) {
				// Integer division drops the fraction, e.g. 119400 ms left shows "119秒后重新获取".
				get_verify_code.setText(new StringBuilder().append(millisUntilFinished / 1000).append("秒后重新获取").toString());
			}

			public void onFinish() {
				// Re-enables the button and restores its original label once the full two minutes
				// have passed.
				get_verify_code.setEnabled(true);
				get_verify_code.setText(R.string.register_activity_layout_get_verify_code_text);
			}
		}.start();
	}

	private boolean isPhone(String mobile) {
		return StringUtilBase.isPhone(mobile);
	}

	/**
	 * True after a next-button click with a valid phone; decides whether
	 * MSG_APP_PHONE_NOT_REGISTER starts the countdown or just clears the flag.
	 */
	private boolean isSubmitButton = false;
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_APP_PHONE_NOT_REGISTER:
				if (isSubmitButton) {
					isSubmitButton = false;
				} else {
					countDown();
				}
				break;
			case MSG_APP_PHONE_ALREADY_REGISTER:
				UIHelper.showToast(RegisterActivity.this, R.string.register_activity_layout_phone_already_register, Gravity.CENTER);
				break;
			// Repeats the 6-to-20 length and match checks, then opens PerfectionDataActivity
			// without any extras.
			case MSG_APP_NEXT_STEP:
				EditText password_edittext = (EditText) RegisterActivity.this.findViewById(R.id.register_activity_layout_set_password_edittext);
				String password_edittext_text = password_edittext.getText().toString().trim();
				if (password_edittext_text.length() > 5 && password_edittext_text.length() < 21) {
					EditText affirm_password_edittext = (EditText) RegisterActivity.this.findViewById(R.id.register_activity_layout_affirm_password_edittext);
					String affirm_password_edittext_text = affirm_password_edittext.getText().toString().trim();
					if (password_edittext_text.equals(affirm_password_edittext_text)) {
						Intent intent = new Intent(RegisterActivity.this, PerfectionDataActivity.class);
						startActivity(intent);
					} else {
						UIHelper.showToast(RegisterActivity.this, R.string.reset_password_activity_tusi_affirm_password_disqualification, Gravity.CENTER);
					}
				} else {
					UIHelper.showToast(RegisterActivity.this, R.string.reset_password_activity_tusi_password_disqualification, Gravity.CENTER);
				}
				break;
			case MSG_APP_GET_REGISTER_VERIFY_CODE_SUCCESS:
				JsonResult jsonResult = (JsonResult) msg.obj;
				// Success starts the countdown. The exact trimmed text "mobile has registered"
				// maps to the local already-registered string, any other message is shown as sent,
				// and a null result shows nothing.
				if (jsonResult != null && jsonResult.code == JsonResult.CODE_SUCCESS) {
					countDown();
					UIHelper.showToast(RegisterActivity.this, "验证码发送成功", Gravity.CENTER);

				} else if (jsonResult != null && jsonResult.msg.trim().equals("mobile has registered")) {
					UIHelper.showToast(RegisterActivity.this, R.string.register_activity_layout_phone_already_register, Gravity.CENTER);
				} else if (jsonResult != null) {
					UIHelper.showToast(RegisterActivity.this, jsonResult.msg, Gravity.CENTER);
				}
				break;
			case MSG_APP_GET_REGISTER_SUCCESS:
				JsonResult jsonResult1 = (JsonResult) msg.obj;
				if (jsonResult1 != null && jsonResult1.code == JsonResult.CODE_SUCCESS) {
					// Stays null if "doctid" is missing or the lookup throws; the next screen is
					// still opened with a null doctorId extra.
					String doctorId=null;
					JSONObject jsonObj=(JSONObject) jsonResult1.data;
					
					try {
						doctorId = jsonObj.getString("doctid");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					Intent intent = new Intent(RegisterActivity.this, PerfectionDataActivity.class);
					intent.putExtra("doctorId", doctorId);
					// The next screen is started before this one finishes, so back from it does
					// not return to the filled form.
					startActivityAnim(intent, com.zalvilix.lib.R.anim.lib_push_left_right_in , com.zalvilix.lib.R.anim.lib_push_left_right_out);
					finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_down_up_in, com.zalvilix.lib.R.anim.lib_push_down_up_out);

				} else if (jsonResult1 != null && jsonResult1.msg.trim().equals("verifyCode is wrong")) {
					UIHelper.showToast(RegisterActivity.this, R.string.obtain_verify_code_activity_tusi_please_input_correct_verify_code, Gravity.CENTER);
				} else if (jsonResult1 != null && jsonResult1.msg.trim().equals("the mobile has registered")) {
					UIHelper.showToast(RegisterActivity.this, R.string.register_activity_layout_phone_already_register, Gravity.CENTER);
				} else if (jsonResult1 != null) {
					UIHelper.showToast(RegisterActivity.this, jsonResult1.msg, Gravity.CENTER);
				}
				break;
			}
		}
	};

	/**
	 * Top-bar back and the system back key both close the screen with the same slide animation.
	 */
	@Override
	public void onTopbarLeftButtonSelected() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in , com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
	
	/**
	 * super is not called, so closing happens only through finishActivityAnim with its animation.
	 */
	public void onBackPressed()
	{
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in , com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	@Override
	public void RequestComplete(Object object, Object data) {
		// Routes by the tag passed to WebApi; a tag matching neither constant is ignored and no
		// dialog is closed.
		if (object.equals(REQUEST_REGISTER_VERIFY_CODE)) {
			Message message = mHandler.obtainMessage();
			message.what = MSG_APP_GET_REGISTER_VERIFY_CODE_SUCCESS;
			message.obj = data;
			mHandler.sendMessage(message);
			// sendMessage only queues the message, so the dialog is hidden before the handler
			// processes the result.
			hideProgressDialog(false, false);
		} else if (object.equals(REQUEST_REGISTER)) {
			Message message = mHandler.obtainMessage();
			message.what = MSG_APP_GET_REGISTER_SUCCESS;
			message.obj = data;
			mHandler.sendMessage(message);
			hideProgressDialog(false, false);
		}

	}

	@Override
	public void RequestError(Object object, int errorId, String errorMessage) {
		// On failure only the dialog is closed; errorId and errorMessage are not shown, and no
		// countdown starts.
		if (object.equals(REQUEST_REGISTER_VERIFY_CODE)) {
			hideProgressDialog(false, true);
		} else if (object.equals(REQUEST_REGISTER)) {
			hideProgressDialog(false, true);
		}
	}
}
