/*
 * Lets the doctor stored by LoginUtil change the password. The submit listener checks the three
 * fields. When they pass, it shows a progress dialog and sends the old and new password with the
 * doctor id through WebApi, tagged REQUEST_PASSWORD_CHANGE. RequestComplete posts the reply to
 * handler, which clears the fields and logs out when status is "1" and otherwise shows an
 * old-password error. RequestError only hides the dialog. All of them share the one view held in
 * mMainView.
 */
package com.zalvilix.doctor.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.zalvilix.doctor.MainActivity;
import com.zalvilix.doctor.core.WebApi;
import com.zalvilix.doctor.data.net.EnuoDoctor;
import com.zalvilix.doctor.utils.AppConfig;
import com.zalvilix.doctor.utils.LoginUtil;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.BaseFragment;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.StringUtilBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @t1 [判断是否修改成功]
 * @t2 [fragmentName FragmentSettingTabModifyPwd.java].
 */
public class FragmentSettingTabModifyPwd extends BaseFragment implements
		AsyncRequest {
	private MainActivity mActivityInstance;
	private View mMainView;
	private final static int MSG_APP_CHANGE_PASSWORD_SUCCESS = 10;
	private final static String REQUEST_PASSWORD_CHANGE = "request_password_change";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivityInstance = (MainActivity) getActivity();
		// The layout is inflated once with no parent, so the same view tree, with whatever was
		// typed, is returned on every onCreateView. init must come after this because it looks the
		// button up in mMainView.
		mMainView = LayoutInflater.from(mActivityInstance).inflate(
				R.layout.main_setting_tab_modifypwd_view, null, false);
		init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The reused view may still be attached to the container from an earlier onCreateView. A
		// view that already has a parent cannot be added again, so that parent is emptied first.
		ViewGroup p = (ViewGroup) mMainView.getParent();
		if (p != null) {
			p.removeAllViewsInLayout();
		}
		return mMainView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void init() {
		// 修改密码
		Button changepassword_submit_button = (Button) mMainView.findViewById(R.id.changepassword_submit_button);
		changepassword_submit_button
				.setOnClickListener(new MyViewOnClickListener());
	}

	/**
	 * The handler is built with the no-argument constructor in a field initializer, so it handles
	 * messages on the thread that constructed the fragment. Reply data is processed here rather
	 * than in RequestComplete.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_APP_CHANGE_PASSWORD_SUCCESS:
				String str = null;
				JSONObject obj = (JSONObject) msg.obj;
				try {
					// A missing status key leaves str null. Null takes the else branch below, the
					// same as any value other than "1".
					str = obj.getString("status");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if ("1".equals(str)) {
					EditText ed_old_password = (EditText) mMainView.findViewById(R.id.changepassword_old_password_edittext);
					EditText ed_new_password = (EditText) mMainView
							.findViewById(R.id.changepassword_new_password_edittext);
					EditText ed_affirm_password = (EditText) mMainView
							.findViewById(R.id.changepassword_affirm_password_edittext);
					ed_old_password.setText("");
					ed_new_password.setText("");
					ed_affirm_password.setText("");
					UIHelper.showToast(mActivityInstance,
							R.string.modify_patientinfo_success_info,
							Gravity.CENTER);
					// The stored login password is blanked before logout, so the password the
					// server just replaced is not kept.
					AppConfig.setConfig("appLoginPassword", "");
					// 修改成功，退出登录 
					mActivityInstance.logout();
				} else {
					UIHelper.showToast(mActivityInstance,
							R.string.setting_old_password_error,
							Gravity.CENTER);
				}
				// This runs after either branch, so the dialog shown on submit is hidden whatever
				// the status was.
				mActivityInstance.hideProgressDialog(false, false);
				break;
			default:
				break;
			}
		};
	};

	class MyViewOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 修改密码
			case R.id.changepassword_submit_button:
				EditText ed_old_password = (EditText) mMainView.findViewById(R.id.changepassword_old_password_edittext);
				EditText ed_new_password = (EditText) mMainView.findViewById(R.id.changepassword_new_password_edittext);
				EditText ed_affirm_password = (EditText) mMainView
						.findViewById(R.id.changepassword_affirm_password_edittext);
				String old_password = ed_old_password.getText().toString();
				String new_password = ed_new_password.getText().toString();
				String affirm_password = ed_affirm_password.getText()
						.toString();
				// The checks run in order and stop at the first failure, each with its own toast:
				// empty old password, empty new password, no match with the confirmation, then
				// length.
				if (StringUtilBase.stringIsEmpty(old_password)) {
					UIHelper.showToast(
							mActivityInstance,
							R.string.changepassword_tusi_please_import_old_password,
							Gravity.CENTER);
				} else if (StringUtilBase.stringIsEmpty(new_password)
						|| StringUtilBase.stringIsEmpty(old_password)) {
					UIHelper.showToast(
							mActivityInstance,
							R.string.changepassword_tusi_please_import_new_password,
							Gravity.CENTER);
				} else {
					if (new_password.equals(affirm_password)) {
						// Accepts 6 to 16 characters. A 5-character password fails the lower bound
						// and a 17-character one fails the upper, and both show
						// setting_import_error.
						if (new_password.length() < 17
								&& new_password.length() > 5) {
							mActivityInstance.showProgressDialog(true);
							EnuoDoctor enuodoctor = LoginUtil.getEnuoDoctor(mActivityInstance);
							String doctorid = enuodoctor.doctorId;
							// The reply comes back to this fragment's RequestComplete or
							// RequestError with REQUEST_PASSWORD_CHANGE as the tag.
							WebApi.postSettingChangePasswordReturnJson(doctorid, old_password, new_password, FragmentSettingTabModifyPwd.this, REQUEST_PASSWORD_CHANGE);
							
						} else {
							UIHelper.showToast(mActivityInstance,
									R.string.setting_import_error,
									Gravity.CENTER);
						}
					} else {
						UIHelper.showToast(mActivityInstance,
								R.string.setting_no_equal, Gravity.CENTER);
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void RequestComplete(Object object, Object data) {
		// Only the password-change tag is handled. The JSON reply is handed to handler so the UI
		// work happens there.
		if (object.equals(REQUEST_PASSWORD_CHANGE)) {
			Message msg = handler.obtainMessage();
			msg.what = MSG_APP_CHANGE_PASSWORD_SUCCESS;
			msg.obj = data;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void RequestError(Object object, int errorId, String errorMessage) {
		// On failure the dialog is hidden and the fields keep what was typed.
		mActivityInstance.hideProgressDialog(true, true);
	}
}
