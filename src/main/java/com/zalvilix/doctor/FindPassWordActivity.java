/*
 * First step of password recovery: the user enters a phone number and asks the server to send a
 * verification code to it. The submit click checks the number locally, shows a progress dialog and
 * calls WebApi. RequestComplete forwards the reply to mHandler, which opens
 * ObtainVerifyCodeActivity with the number on success or shows the server's reason on failure. The
 * content column is resized on creation and on each configuration change the activity receives.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalvilix.doctor.core.WebApi;
import com.zalvilix.doctor.data.net.JsonResult;
import com.zalvilix.doctor.widget.TopBar;
import com.zalvilix.lib.R;
import com.zalvilix.lib.application.BaseFragmentActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.utils.UtilityBase;

public class FindPassWordActivity extends BaseFragmentActivity implements TopBar.OnTopbarLeftButtonListener,AsyncRequest{
	// 输入手机号的输入框
	private EditText phone_edittext;
	/** 找回密码获取验证码 */
	private static final String REQUEST_FIND_PASSWORD_VERIFY_CODE = "request_find_password_verify_code";
	// 找回密码页面获取验证码
	private final static int MSG_APP_GET_FIND_PASSWORD_VERIFY_CODE = 10;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(com.zalvilix.doctor_yuanwai.R.layout.find_password_activity);
		//默认隐藏软键盘
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		init();
	}
	//横竖屏切换时重新设置内容宽度
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setLoginWidth();
	}
	//设置内容区域宽度
	private void setLoginWidth(){
		// getWidth and getHeight give the current display size in pixels, which swap when the
		// screen rotates.
		Display display = getWindowManager().getDefaultDisplay(); 		
		int width = display.getWidth(); 		
		int height = display.getHeight();		
		LinearLayout ContentLayout = (LinearLayout)findViewById(com.zalvilix.doctor_yuanwai.R.id.find_password_content_layout);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)ContentLayout.getLayoutParams();
		// Portrait uses the shorter side at full width; landscape uses 70% of the longer side. For
		// a 1920 by 1080 display, portrait gives 1080 and landscape gives (int)(1920 × 0.7) =
		// 1344.
		if(UtilityBase.isScreenOriatationPortrait(this)){
			params.width = (int)(Math.min(width, height) * 1.0f);
		}else{
			params.width = (int)(Math.max(width, height) * 0.7f);
		}		
		ContentLayout.setLayoutParams(params);
	}
	private void init() {
		//设置内容区域宽度
		setLoginWidth();
		
		TopBar topbar = (TopBar)findViewById(com.zalvilix.doctor_yuanwai.R.id.topBar);
		topbar.setTopbarTitle(com.zalvilix.doctor_yuanwai.R.string.find_password_activity_layout_title);//设置Topbar名称
		topbar.setOnTopbarLeftButtonListener(this);//设置左按钮监听
		topbar.setLeftButton(com.zalvilix.doctor_yuanwai.R.drawable.back_selector);//设置左按钮样式
		
		phone_edittext = (EditText)findViewById(com.zalvilix.doctor_yuanwai.R.id.find_password_activity_layout_phone_edittext);
		Button submit_button = (Button)findViewById(com.zalvilix.doctor_yuanwai.R.id.find_password_activity_layout_submit_button);
		submit_button.setOnClickListener(new MyViewOnClickListener());
	}
	/**
	 * 顶部 Topbar 上左边点击事件
	 */
	@Override
	public void onTopbarLeftButtonSelected() {
		// The unqualified R here is the library's resource class, so the animations come from it,
		// while layouts, ids and strings use the fully qualified app R.
		finishActivityAnim(R.anim.lib_push_left_right_in, R.anim.lib_push_left_right_out);
	}
	
	/**
	 * 用户按下 Back 键的事件处理方法
	 */
	@Override
	public void onBackPressed() {
		finishActivityAnim(R.anim.lib_push_left_right_in, R.anim.lib_push_left_right_out);
	}
	
	@Override
	public void RequestComplete(Object mark, Object result) {
		// The dialog is hidden after the message is queued, so the handler only has to deal with
		// the reply.
		if(mark.equals(REQUEST_FIND_PASSWORD_VERIFY_CODE)){
			Message message = mHandler.obtainMessage();
			message.what = MSG_APP_GET_FIND_PASSWORD_VERIFY_CODE;
			message.obj = result;
			mHandler.sendMessage(message);
			hideProgressDialog(true, false);
		}		
	}
	@Override
	public void RequestError(Object mark, int errorCode, String message) {
		// An error only closes the dialog. No message reaches mHandler, so nothing else changes on
		// screen.
		if(mark.equals(REQUEST_FIND_PASSWORD_VERIFY_CODE)){
			hideProgressDialog(true, true);
		}
	}
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			/** 找回密码页面获取验证码 */	
			case MSG_APP_GET_FIND_PASSWORD_VERIFY_CODE:
				JsonResult jsonResultData = (JsonResult) msg.obj;

				// Both branches test for null first, so a null reply, or a code other than
				// CODE_SUCCESS and CODE_FAIL, shows nothing.
				if (jsonResultData != null && jsonResultData.code == JsonResult.CODE_SUCCESS) {
					Intent intent = new Intent(FindPassWordActivity.this,
							ObtainVerifyCodeActivity.class);
					// The number is read from the box again at reply time instead of being kept
					// from the request.
					intent.putExtra("phone", phone_edittext.getText()
							.toString().trim());
					startActivityAnim(intent, R.anim.lib_push_left_right_in, R.anim.lib_push_left_right_out);
				} else if (jsonResultData != null && jsonResultData.code == JsonResult.CODE_FAIL) {
					// This exact server text, after trimming, is replaced by a local string; any
					// other failure text is shown as sent.
					if (jsonResultData.msg.trim().equals("mobile has not registered")) {
						UIHelper.showToast(FindPassWordActivity.this, com.zalvilix.doctor_yuanwai.R.string.find_password_activity_tusi_no_register, Gravity.CENTER);
					} else {
						UIHelper.showToast(FindPassWordActivity.this, jsonResultData.msg, Gravity.CENTER);
					}
				}

				break;
			default:
				break;
			}
		};
	};
	private class MyViewOnClickListener implements View.OnClickListener{	
		@SuppressLint("CutPasteId")
		@Override
		public void onClick(View v) {
			int rid = v.getId();
			switch(rid){
			
			case com.zalvilix.doctor_yuanwai.R.id.find_password_activity_layout_submit_button:
				String phone_edittext_text =  phone_edittext.getText().toString().trim(); 
				// An empty box and a number that StringUtilBase.isPhone rejects get the same
				// toast, and no request is made.
				if(StringUtilBase.stringIsEmpty(phone_edittext_text) || !StringUtilBase.isPhone(phone_edittext_text)){
					UIHelper.showToast(FindPassWordActivity.this, com.zalvilix.doctor_yuanwai.R.string.find_password_activity_tusi_please_input_valid_phone, Gravity.CENTER);
					break;
				}			
				showProgressDialog(true);
				// REQUEST_FIND_PASSWORD_VERIFY_CODE is the mark that RequestComplete and
				// RequestError match on.
				WebApi.getFindPassWordVerifyCode(phone_edittext_text, "2", "2", 
						FindPassWordActivity.this,REQUEST_FIND_PASSWORD_VERIFY_CODE);
				break;
				default:
					break;
			}
		}
	}
}
