/*
 * Collects free-text feedback from the logged-in doctor, posts it to the server and closes the
 * screen on success. A button click checks the text, then either sends it through WebApi or opens
 * LoginActivity. The AsyncRequest callbacks match the reply by the REQUEST_FEEDBACK tag and pass
 * an outcome code to handler. handler closes the progress dialog, shows a toast and finishes only
 * on success. The top bar back button and the system back key both finish with the same slide
 * animation.
 */
package com.zalvilix.doctor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.zalvilix.doctor.core.WebApi;
import com.zalvilix.doctor.data.net.JsonResult;
import com.zalvilix.doctor.utils.LoginUtil;
import com.zalvilix.doctor.widget.TopBar;
import com.zalvilix.lib.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.utils.UtilityBase;

public class MyFeedBackActivity extends BaseActivity implements TopBar.OnTopbarLeftButtonListener,AsyncRequest{

	/**
	 * Tag sent with the request and compared in both callbacks, so replies to other requests are
	 * ignored.
	 */
	private final String REQUEST_FEEDBACK = "request_feedback";
	private final int MSG_FEED_SUCCES = 10;
	private final int MSG_FEED_FAIL = 11;
	private EditText feedbackEditText = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.zalvilix.doctor_yuanwai.R.layout.activity_my_fb);
		initView();
	}

	private void initView() {
		// topbar
		TopBar topbar = (TopBar) findViewById(com.zalvilix.doctor_yuanwai.R.id.fb_index_fragment_topbar);
		topbar.setTopbarTitle("意见反馈");
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setLeftButton(com.zalvilix.doctor_yuanwai.R.drawable.back_selector);

		Button feedbackButton = (Button) findViewById(com.zalvilix.doctor_yuanwai.R.id.feedback_button);
		feedbackButton.setOnClickListener(new MyViewOnClickListener());
		
		feedbackEditText = (EditText)findViewById(com.zalvilix.doctor_yuanwai.R.id.feedback_edittext);
		
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Forces the soft keyboard up for the text box as soon as the screen is built.
		imm.showSoftInput(feedbackEditText, InputMethodManager.SHOW_FORCED);
	}

	
	class MyViewOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			int rid = v.getId();
			switch (rid) {
			case com.zalvilix.doctor_yuanwai.R.id.feedback_button:
				String feedStr = feedbackEditText.getText().toString().trim();
				// The text is trimmed first, so input of only spaces counts as empty and nothing
				// is sent.
				if(StringUtilBase.stringIsEmpty(feedStr)){
					UIHelper.showToast(MyFeedBackActivity.this,"请输入您的意见和建议",Gravity.BOTTOM);
				}else{
					String uid = LoginUtil.getLoginDoctorId(MyFeedBackActivity.this);
					if(!StringUtilBase.stringIsEmpty(uid)){
						showProgressDialog(false);
						// For doctor id 42 and text t, the body is
						// "&id=42&feedbackType=2&feedcontent=" followed by t encoded with
						// getDataEncode using utf-8.
						String params = "&id=" + uid
								+ "&feedbackType=2"
								+ "&feedcontent="
								+ UtilityBase.getDataEncode(feedStr, "utf-8");
						WebApi.postMyFeedBackResult(MyFeedBackActivity.this, params, REQUEST_FEEDBACK);
					}else{
						// With no logged-in doctor id, the login screen opens instead of sending,
						// and the typed text stays in the box.
						Intent intent = new Intent(MyFeedBackActivity.this,LoginActivity.class);
						startActivity(intent);
					}
				}
				break;
			}
		}
	}
	
	@Override
	public void RequestComplete(Object object, Object data) {
		if(object.equals(REQUEST_FEEDBACK)){
			Message msg = new Message();
			JsonResult jsonResult = (JsonResult)data;
			// Success needs both the success code and the message "ok"; any other reply counts as
			// failure.
			if(jsonResult.code == JsonResult.CODE_SUCCESS && jsonResult.msg.equals("ok")){
				msg.what = MSG_FEED_SUCCES;
			}else{
				msg.what = MSG_FEED_FAIL;
			}
			handler.sendMessage(msg);
		}
	}

	@Override
	public void RequestError(Object object, int statusCode, String message) {
		if(object.equals(REQUEST_FEEDBACK)){
			handler.sendEmptyMessage(MSG_FEED_FAIL);
		}
	}
	
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler(){
		// Both outcomes close the progress dialog opened before sending; on failure the activity
		// stays open so the user can retry.
		public void handleMessage(Message msg) {
			switch(msg.what){
				case MSG_FEED_SUCCES:
					hideProgressDialog(false, false);
					UIHelper.showToast(MyFeedBackActivity.this,"提交成功",Gravity.BOTTOM);
					finishActivityAnim(R.anim.lib_push_left_right_in, R.anim.lib_push_left_right_out);
					break;
					
				case MSG_FEED_FAIL:
					hideProgressDialog(false, false);
					UIHelper.showToast(MyFeedBackActivity.this,"提交失败",Gravity.BOTTOM);
					break;
			}
		};
	};

	@Override
	public void onTopbarLeftButtonSelected() {
		finishActivityAnim(R.anim.lib_push_left_right_in, R.anim.lib_push_left_right_out);
	}
	
	@Override
	public void onBackPressed() {
		finishActivityAnim(R.anim.lib_push_left_right_in, R.anim.lib_push_left_right_out);
	}
}
