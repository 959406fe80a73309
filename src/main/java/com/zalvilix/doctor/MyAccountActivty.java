/*
 * Shows and edits the logged-in doctor's contact details and handles logout. On opening, the
 * cached login info fills the text views at once and a fresh copy is requested. A tap on a contact
 * row opens an input dialog for that row's text view, and the top bar save reads the five views
 * into a map and sends it. Each reply enters RequestComplete, is matched by its tag and forwarded
 * to the handler, which updates the cache and views on the UI thread. Logout asks for
 * confirmation, calls the server, then clears chat, login and share data.
 */
package com.zalvilix.doctor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.zalvilix.doctor.core.WebApi;
import com.zalvilix.doctor.data.net.EnuoDoctor;
import com.zalvilix.doctor.data.net.JsonResult;
import com.zalvilix.doctor.utils.LoginUtil;
import com.zalvilix.doctor.utils.ShareConfig;
import com.zalvilix.doctor.widget.InputDialog;
import com.zalvilix.doctor.widget.TopBar;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.widget.MyDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户信息界面
 */
public class MyAccountActivty extends BaseActivity implements
		TopBar.OnTopbarLeftButtonListener, TopBar.OnTopbarRightTextViewListener,
		AsyncRequest {
	/**
	 * Handler codes; RequestComplete maps each reply tag below to one of them.
	 */
	private static final int MSG_APP_CHANGE_ACCOUNT_INFO_SUCCESS = 10;
	private static final int MSG_APP_GET_ENUO_INFO_SUCCESS = 11;
	private static final String REQUEST_ACCOUNT_INFO_CHANGE = "request_account_info_change";
	private static final String GETDATA_ENUO_DOCTOR_INFO = "getdata_enuo_doctor_info";
	private static final String REQUEST_APP_LOGOUT = "request_app_logout";

	private TextView account_text;
	/**
	 * Contact values sent by the last save, kept so that a successful reply can copy the same
	 * values into the cached login info. It is null until the first save.
	 */
	private HashMap<String, String> mExpertInfoMap;

	private TextView mobile_textView;
	private TextView mail_textView;
	private TextView qq_textView;
	private TextView weibo_textView;
	private TextView weixin_textView;
	/**
	 * Logout codes: success is posted from RequestComplete, failure from RequestError.
	 */
	private final int MSG_APP_LOGOUT_SUCCESS = 12;
	private final int MSG_APP_LOGOUT_FAIL = 13;

	/**
	 * Created on the UI thread together with the activity, so every case below touches views and
	 * dialogs on that thread.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_APP_CHANGE_ACCOUNT_INFO_SUCCESS:
				JsonResult result = (JsonResult) msg.obj;
				// A null result or any code other than CODE_SUCCESS counts as a failed save, and
				// the cached info is left unchanged.
				if (result != null && result.code == JsonResult.CODE_SUCCESS) {
					UIHelper.showToast(MyAccountActivty.this,
							R.string.save_accountinfo_success_info,
							Gravity.CENTER);

					// The map keys are the ones sent to the server, so email, doctqq, doctweibo
					// and doctweixin are copied here into mail, qq, weibo and weixin.
					EnuoDoctor enuo = LoginUtil
							.getEnuoDoctor(MyAccountActivty.this);
					enuo.mobile = mExpertInfoMap.get("mobile");
					enuo.mail = mExpertInfoMap.get("email");
					enuo.qq = mExpertInfoMap.get("doctqq");
					enuo.weibo = mExpertInfoMap.get("doctweibo");
					enuo.weixin = mExpertInfoMap.get("doctweixin");
					LoginUtil.saveLoginInfo(MyAccountActivty.this, enuo);
				} else {
					UIHelper.showToast(MyAccountActivty.this,
							R.string.save_accountinfo_fail_info,
							Gravity.CENTER);
				}
				hideProgressDialog(false, false);
				break;
			case MSG_APP_GET_ENUO_INFO_SUCCESS:
				// Only the account name and the five contact fields are taken from the fresh copy;
				// the rest of the cached info, such as the doctor id, is kept.
				EnuoDoctor enuodoctor_info = (EnuoDoctor) msg.obj;
				EnuoDoctor enuo = LoginUtil.getEnuoDoctor(MyAccountActivty.this);
				enuo.account = enuodoctor_info.username;
				enuo.mobile = enuodoctor_info.mobile;
				enuo.mail = enuodoctor_info.mail;
				enuo.qq = enuodoctor_info.qq;
				enuo.weibo = enuodoctor_info.weibo;
				enuo.weixin = enuodoctor_info.weixin;
				
				// Saved before the views are refreshed, so the cache matches what is shown.
				LoginUtil.saveLoginInfo(MyAccountActivty.this, enuo);
				
				setDoctInfo(enuo);
				hideProgressDialog(false, false);
				break;
			case MSG_APP_LOGOUT_SUCCESS:
				JSONObject jsonObj = (JSONObject) msg.obj;
				// Stays 0 if status is missing; the value is only logged, and logout continues
				// whatever it is.
				int status = 0;
				try {
					status = jsonObj.getInt("status");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				LogUtilBase.LogD(null, "logout==>" + status);
				// The chat session, login info and the share config are cleared before the login
				// screen opens. finish then removes this screen from the back stack.
				EMChatManager.getInstance().logout();
				LoginUtil.clearLoginInfo(MyAccountActivty.this);
				ShareConfig.clearShareConfig(MyAccountActivty.this);
				hideProgressDialog(false, false);
				
				Intent intent = new Intent(MyAccountActivty.this, LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case MSG_APP_LOGOUT_FAIL:
				// The local login info and the chat session are kept.
				hideProgressDialog(false, true);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account);
		initView();
	}

	private void initView() {
		TopBar topbar = (TopBar) findViewById(R.id.account_index_fragment_topbar);
		topbar.setTopbarTitle("账户设置");
		topbar.setRightTextView(R.string.save);
		topbar.setLeftButton(R.drawable.back_selector);

		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setOnTopbarRightTextViewListener(this);

		RelativeLayout account_mail_layout = (RelativeLayout) findViewById(R.id.account_mail_layout);
		RelativeLayout account_qq_layout = (RelativeLayout) findViewById(R.id.account_qq_layout);
		RelativeLayout account_weixin_layout = (RelativeLayout) findViewById(R.id.account_weixin_layout);
		RelativeLayout account_weibo_layout = (RelativeLayout) findViewById(R.id.account_weibo_layout);
		account_mail_layout.setOnClickListener(new MyViewOnClickListener());
		account_qq_layout.setOnClickListener(new MyViewOnClickListener());
		account_weixin_layout.setOnClickListener(new MyViewOnClickListener());
		account_weibo_layout.setOnClickListener(new MyViewOnClickListener());

		findViewById(R.id.accountinfo_logout_button).setOnClickListener(
				new MyViewOnClickListener());

		account_text = (TextView) findViewById(R.id.account_text);
		mobile_textView = (TextView) findViewById(R.id.mobile_textView);
		mail_textView = (TextView) findViewById(R.id.mail_textView);
		qq_textView = (TextView) findViewById(R.id.qq_textView);
		weibo_textView = (TextView) findViewById(R.id.weibo_textView);
		weixin_textView = (TextView) findViewById(R.id.weixin_textView);

		EnuoDoctor enuo = LoginUtil.getEnuoDoctor(this);
		setDoctInfo(enuo);
		// The cached values stay on screen until the fresh copy arrives. If the request fails,
		// only the progress dialog is dismissed.
		showProgressDialog(true);
		WebApi.getEnuoDoctorInfoReturnJson(enuo.doctorId, this,
				GETDATA_ENUO_DOCTOR_INFO);

	}
	
	/**
	 * Puts the account name and five contact fields into their views; the save button reads the
	 * contact values back from these same views.
	 */
	private void setDoctInfo(EnuoDoctor enuo) {
		account_text.setText(enuo.account);
		mobile_textView.setText(enuo.mobile);
		mail_textView.setText(enuo.mail);
		qq_textView.setText(enuo.qq);
		weibo_textView.setText(enuo.weibo);
		weixin_textView.setText(enuo.weixin);
	}

	class MyViewOnClickListener implements View.OnClickListener {
		@SuppressLint("CutPasteId")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Each row passes its own text view to the input dialog, and save reads from that same
			// view. The mobile row has no listener, so mobile is sent as shown.
			case R.id.account_qq_layout:
				InputDialog.textInputDialog(
						MyAccountActivty.this,
						qq_textView,
						getResources().getString(
								R.string.expertinfo_dialog_please_import_qq),
						InputType.TYPE_CLASS_TEXT, 0, 50, getResources()
								.getString(
										R.string.expertinfo_dialog_please_title_hint));
				break;
			case R.id.account_mail_layout:
				InputDialog.textInputDialog(MyAccountActivty.this, mail_textView,
						getResources().getString(
								R.string.expertinfo_dialog_please_import_email),
						InputType.TYPE_CLASS_TEXT, 0, 50, getResources()
								.getString(
										R.string.expertinfo_dialog_please_title_hint));
				break;
			case R.id.account_weibo_layout:
				InputDialog.textInputDialog(MyAccountActivty.this,
						weibo_textView, getResources().getString(
								R.string.expertinfo_dialog_please_import_weibo),
						InputType.TYPE_CLASS_TEXT, 0, 100, getResources()
								.getString(
										R.string.expertinfo_dialog_please_title_hint));
				break;
			case R.id.account_weixin_layout:
				InputDialog.textInputDialog(MyAccountActivty.this,
						weixin_textView,
						getResources().getString(
								R.string.expertinfo_dialog_please_import_weixin),
						InputType.TYPE_CLASS_TEXT, 0, 100, getResources()
								.getString(
										R.string.expertinfo_dialog_please_title_hint));
				break;
			case R.id.accountinfo_logout_button:
				// Only opens the confirmation dialog; nothing is cleared until the server answers.
				logout();
				break;
			}
		}
	}

	private void logout() {
		MyDialog dialog = new MyDialog(this)
				.setIcon(R.drawable.dialog_title_icon).setTitle(R.string.quit)
				.setMessage(R.string.quit_message)
				.setPositiveButton(R.string.ok, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The logout request starts only after the user confirms; the cancel
						// button's handler is empty.
						showProgressDialog(false);
						WebApi.getAppLogout(
								LoginUtil.getLoginDoctorId(MyAccountActivty.this),
								MyAccountActivty.this, REQUEST_APP_LOGOUT);
					}
				}).setNegativeButton(R.string.cancel, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
		dialog.create(null);
		dialog.showMyDialog();

	}

	@Override
	public void onTopbarLeftButtonSelected() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
				com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	@Override
	public void onTopbarRightTextViewSelected() {
		// A new map is built on each tap, so the values sent and later copied into the cache are
		// the ones read at this moment.
		mExpertInfoMap = new HashMap<String, String>();
		mExpertInfoMap.put("mobile", mobile_textView.getText().toString());
		mExpertInfoMap.put("email", mail_textView.getText().toString());
		mExpertInfoMap.put("doctqq", qq_textView.getText().toString());
		mExpertInfoMap.put("doctweibo", weibo_textView.getText().toString());
		mExpertInfoMap.put("doctweixin", weixin_textView.getText().toString());

		showProgressDialog(true);
		EnuoDoctor enuo = LoginUtil.getEnuoDoctor(this);
		// Uses the cached doctor id, and the REQUEST_ACCOUNT_INFO_CHANGE tag routes the reply to
		// the handler.
		WebApi.getSettingAccountInforReturnJson(enuo.doctorId, mExpertInfoMap,
				this, REQUEST_ACCOUNT_INFO_CHANGE);

	}

	@Override
	public void RequestComplete(Object object, Object data) {
		// Each tag maps to its own message code with the raw reply as msg.obj. The handler casts
		// that reply to JsonResult, EnuoDoctor or JSONObject according to the code.
		if (object.equals(REQUEST_ACCOUNT_INFO_CHANGE)) {
			Message msg = handler.obtainMessage();
			msg.what = MSG_APP_CHANGE_ACCOUNT_INFO_SUCCESS;
			msg.obj = data;
			handler.sendMessage(msg);
		} else if (object.equals(GETDATA_ENUO_DOCTOR_INFO)) {
			Message msg = handler.obtainMessage();
			msg.what = MSG_APP_GET_ENUO_INFO_SUCCESS;
			msg.obj = data;
			handler.sendMessage(msg);
		}else if(object.equals(REQUEST_APP_LOGOUT)){
			Message msg = handler.obtainMessage();
			msg.what = MSG_APP_LOGOUT_SUCCESS;
			msg.obj = data;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void RequestError(Object object, int errorId, String errorMessage) {
		// Load and save failures only dismiss the progress dialog here, leaving the views and
		// cache unchanged; a logout failure goes through the handler instead.
		if (object.equals(GETDATA_ENUO_DOCTOR_INFO)) {
			hideProgressDialog(true, true);
		} else if (object.equals(REQUEST_ACCOUNT_INFO_CHANGE)) {
			hideProgressDialog(true, true);
		}else if(object.equals(REQUEST_APP_LOGOUT)){
			handler.sendEmptyMessage(MSG_APP_LOGOUT_FAIL);
		}

	}

}
