/*
 * Lets a logged-in doctor change the account password. The submit click checks the three fields
 * locally and, if they pass, posts the old and new password with the cached doctor id. The reply
 * comes back through RequestComplete, which forwards it to the handler so that the result is
 * handled on the UI thread. On a status of "1" the fields are cleared, the saved login password is
 * blanked and the user is logged out to the login screen. Any other status is reported as a wrong
 * old password.
 */
package com.zalvilix.doctor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalvilix.doctor.core.WebApi;
import com.zalvilix.doctor.data.net.EnuoDoctor;
import com.zalvilix.doctor.utils.AppConfig;
import com.zalvilix.doctor.utils.LoginUtil;
import com.zalvilix.doctor.widget.TopBar;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.StringUtilBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码界面
 */
public class ModifyPasswordActivity extends BaseActivity implements
		TopBar.OnTopbarLeftButtonListener, AsyncRequest {

	/**
	 * Message code for every completed reply, successful or not; the handler decides the outcome
	 * from the status field.
	 */
	private static final int MSG_APP_CHANGE_PASSWORD_SUCCESS = 10;
	/**
	 * Tag passed with the request and matched in RequestComplete to recognise its reply.
	 */
	private static final String REQUEST_PASSWORD_CHANGE = "request_password_change";

	/**
	 * Created while the activity is built on the UI thread, so its messages, and the view and
	 * dialog work they do, run on that thread.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_APP_CHANGE_PASSWORD_SUCCESS:
				String str = null;
				JSONObject obj = (JSONObject) msg.obj;
				try {
					// If status is missing, the exception is printed and str stays null, which
					// falls through to the error branch below.
					str = obj.getString("status");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if ("1".equals(str)) {
					EditText ed_old_password = (EditText) findViewById(R.id.changepassword_old_password_edittext);
					EditText ed_new_password = (EditText) findViewById(R.id.changepassword_new_password_edittext);
					EditText ed_affirm_password = (EditText) findViewById(R.id.changepassword_affirm_password_edittext);
					ed_old_password.setText("");
					ed_new_password.setText("");
					ed_affirm_password.setText("");

					UIHelper.showToast(ModifyPasswordActivity.this,
							R.string.modify_patientinfo_success_info,
							Gravity.CENTER);
					// The stored login password is blanked before logout clears the login info and
					// opens the login screen.
					AppConfig.setConfig("appLoginPassword", "");
					logout();
				} else {
					UIHelper.showToast(ModifyPasswordActivity.this,
							R.string.setting_old_password_error, Gravity.CENTER);
				}
				// Runs for both outcomes, so the progress dialog shown at submit is dismissed once
				// a reply arrives.
				hideProgressDialog(false, false);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		initView();
	}

	private void initView() {
		TopBar topbar = (TopBar) findViewById(R.id.modify_password_topbar);
		topbar.setTopbarTitle("修改密码");
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setLeftButton(R.drawable.back_selector);

		Button changepassword_submit_button = (Button) findViewById(R.id.changepassword_submit_button);
		changepassword_submit_button
				.setOnClickListener(new MyViewOnClickListener());
	}

	class MyViewOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.changepassword_submit_button:
				EditText ed_old_password = (EditText) findViewById(R.id.changepassword_old_password_edittext);
				EditText ed_new_password = (EditText) findViewById(R.id.changepassword_new_password_edittext);
				EditText ed_affirm_password = (EditText) findViewById(R.id.changepassword_affirm_password_edittext);
				String old_password = ed_old_password.getText().toString();
				String new_password = ed_new_password.getText().toString();
				String affirm_password = ed_affirm_password.getText()
						.toString();
				// Checks run in order and stop at the first failure, so only one toast shows:
				// empty old, empty new, empty confirm, mismatch, then length.
				if (StringUtilBase.stringIsEmpty(old_password)) {
					UIHelper.showToast(ModifyPasswordActivity.this,
							R.string.changepassword_tusi_please_import_old_password,
							Gravity.CENTER);
				} else if (StringUtilBase.stringIsEmpty(new_password)) {
					UIHelper.showToast(ModifyPasswordActivity.this,
							R.string.changepassword_tusi_please_import_new_password,
							Gravity.CENTER);
				} else if (StringUtilBase.stringIsEmpty(affirm_password)) {
					UIHelper.showToast(ModifyPasswordActivity.this, "请填写确认新密码",
							Gravity.CENTER);
				} else if (new_password.equals(affirm_password)) {
					// 修改密码网络申请
					if (new_password.length() < 17 && new_password.length() > 5) {
						// The enclosing length test accepts 6 to 16 characters, so "abc12" (5) and
						// any 17-character password get the setting_import_error toast instead.
						showProgressDialog(true);

						// The doctor id comes from the cached login info, so this screen expects a
						// doctor to be logged in.
						EnuoDoctor enuodoctor = LoginUtil
								.getEnuoDoctor(ModifyPasswordActivity.this);
						String doctorid = enuodoctor.doctorId;
						// Nothing is handled here; the request tag lets RequestComplete route the
						// reply to the handler.
						WebApi.postSettingChangePasswordReturnJson(doctorid,
								old_password, new_password,
								ModifyPasswordActivity.this,
								REQUEST_PASSWORD_CHANGE);
					} else {
						UIHelper.showToast(ModifyPasswordActivity.this,
								R.string.setting_import_error, Gravity.CENTER);
					}
				} else {
					UIHelper.showToast(ModifyPasswordActivity.this,
							R.string.setting_no_equal, Gravity.CENTER);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void RequestComplete(Object object, Object data) {
		// Only the password request is forwarded, and data must be a JSONObject because the
		// handler casts it to one.
		if (object.equals(REQUEST_PASSWORD_CHANGE)) {
			Message msg = handler.obtainMessage();
			msg.what = MSG_APP_CHANGE_PASSWORD_SUCCESS;
			msg.obj = data;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void RequestError(Object object, int errorId, String errorMessage) {
		// A network error only dismisses the progress dialog, and the entered passwords stay in
		// their fields.
		hideProgressDialog(true, true);

	}

	/**
	 * 注销
	 */
	private void logout() {
		// Clears the stored login info, opens the login screen and finishes this one, so back does
		// not return here.
		LoginUtil.clearLoginInfo(this);
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the default back handling and applies the same slide animations as the top
		// bar back button.
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
				com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
				com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
}
