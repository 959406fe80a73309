/*
 * Runs the set-new-password screen for the phone number passed in the "phone" extra. The submit
 * button checks both password fields and posts them with that phone through WebApi.
 * RequestComplete hands the reply to mHandler, which on success shows a toast and opens
 * LoginActivity with isChangePassWord set to true, and on a failure code shows the server's
 * message. The content layout's width is set at start and recomputed on each configuration change.
 */
package com.zalvilix.doctor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.zalvilix.lib.utils.UtilityBase;

/**
 * 重置密码
 */
public class ResetPassWordActivity extends BaseFragmentActivity implements TopBar.OnTopbarLeftButtonListener, AsyncRequest {

	/**
	 * Tag passed to WebApi and matched in RequestComplete and RequestError; the two must use the
	 * same constant.
	 */
	private static final String REQUEST_RESET_PASS_WORD = "request_reset_pass_word";// 修改密码请求标记
	private static final int MSG_APP_GET_RESET_PASS_WORD_SUCCESS = 10;
	
	/**
	 * Null when the intent has no extras or no "phone" key, and sent to the server unchanged.
	 */
	private String mPhone;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_password_activity);
		getWindow().setSoftInputMode(
				android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		init();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Width and height swap on rotation, so the content width is recomputed for the new
		// orientation.
		setLoginWidth();
	}
	
	/**
	 * Portrait uses the shorter side in full, e.g. 1080x1920 gives 1080; landscape uses 70% of the
	 * longer side, e.g. 1920x1080 gives 1344.
	 */
	private void setLoginWidth()
	{
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		
		LinearLayout ContentLayout = (LinearLayout)this.findViewById(R.id.reset_password_content_layout);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ContentLayout.getLayoutParams();
		if (UtilityBase.isScreenOriatationPortrait(this)) {
			params.width = (int) (Math.min(width, height) * 1.0f);
		} else {
			params.width = (int) (Math.max(width, height) * 0.7f);
		}
		ContentLayout.setLayoutParams(params);
	}

	
	private void init() {
		// Needs setContentView to have run first, since it looks up the content layout by id.
		setLoginWidth();
		
		TopBar topbar = (TopBar) this.findViewById(R.id.topBar);
		topbar.setTopbarTitle(R.string.reset_password_activity_layout_set_password);
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setLeftButton(R.drawable.back_selector);
		
		Bundle dataBundle = getIntent().getExtras();
		if (dataBundle != null) {
			mPhone = dataBundle.getString("phone");
		}

		Button submit_button = (Button) this.findViewById(R.id.reset_password_activity_layout_submit_button);
		submit_button.setOnClickListener(new MyOnClickListener());
	}
	
	
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_APP_GET_RESET_PASS_WORD_SUCCESS:
				JsonResult jsonResult=(JsonResult) msg.obj;
				// On success the login screen opens but this activity is not finished; a code
				// other than success or fail, or a null result, shows nothing.
				if (jsonResult!=null&&jsonResult.code==JsonResult.CODE_SUCCESS) {
					UIHelper.showToast(ResetPassWordActivity.this, R.string.reset_password_activity_modify_password_success, Gravity.CENTER);
					Intent intent=new Intent(ResetPassWordActivity.this,LoginActivity.class);
					intent.putExtra("isChangePassWord", true);
					startActivityAnim(intent, com.zalvilix.lib.R.anim.lib_push_left_right_in , com.zalvilix.lib.R.anim.lib_push_left_right_out);
				}else if(jsonResult!=null&&jsonResult.code==JsonResult.CODE_FAIL){
					UIHelper.showToast(ResetPassWordActivity.this, jsonResult.msg, Gravity.CENTER);
				}
				break;
			}
		}
	};

	@Override
	public void onTopbarLeftButtonSelected() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in , com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
	
	public void onBackPressed()
	{
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in , com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	
	/**
	 * Both fields are checked for 6 to 20 trimmed characters before they are compared, so the
	 * mismatch toast appears only when both lengths are valid.
	 */
	class MyOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.reset_password_activity_layout_submit_button:
				EditText password_editView=(EditText) ResetPassWordActivity.this.findViewById(R.id.reset_password_activity_layout_password_edittext);
				EditText affirm_password_editView=(EditText) ResetPassWordActivity.this.findViewById(R.id.reset_password_activity_layout_affirm_password_edittext);
				String password_text=password_editView.getText().toString().trim();
				String affirm_password_text=affirm_password_editView.getText().toString().trim();
				if (password_text.length()>5&&password_text.length()<21
						&&affirm_password_text.length()>5&&affirm_password_text.length()<21) {
					if (password_text.equals(affirm_password_text)) {
						// This dialog is closed in RequestComplete or RequestError, both passing
						// the same first argument true.
						showProgressDialog(true);
						WebApi.postResetPassWordReturnJson(mPhone, 
														   password_text, affirm_password_text, 
														   ResetPassWordActivity.this, REQUEST_RESET_PASS_WORD);
						
					}else {
						UIHelper.showToast(ResetPassWordActivity.this, R.string.reset_password_activity_tusi_affirm_password_disqualification, Gravity.CENTER);
					}
				}else {
					UIHelper.showToast(ResetPassWordActivity.this, R.string.reset_password_activity_tusi_password_disqualification, Gravity.CENTER);
				}
				break;
			}
		}
		
	}

	@Override
	public void RequestComplete(Object object, Object data) {
		if (object.equals(REQUEST_RESET_PASS_WORD)) {
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_APP_GET_RESET_PASS_WORD_SUCCESS;
			msg.obj = data;
			mHandler.sendMessage(msg);
			// The message is only queued, so the dialog closes before the handler shows the
			// result.
			hideProgressDialog(true, false);
		}
	}

	@Override
	public void RequestError(Object object, int errorId, String errorMessage) {
		// On failure only the dialog is closed; the error id and message are not shown.
		if (object.equals(REQUEST_RESET_PASS_WORD))
			hideProgressDialog(true, true);	
	}

}
