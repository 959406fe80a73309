/*
 * Runs the login screen: it fills the form from saved settings, checks the agreement box and the
 * inputs, then sends a login request through WebApi with this activity as the callback.
 * RequestComplete and RequestError only post messages to handler, so the results are handled on
 * the main thread. A successful result is checked and the account is saved. The login info is then
 * stored before the chat login, because the chat login reads it back. The screen then opens either
 * profile completion or the index screen. mPop holds the saved-accounts popup and is non-null only
 * while that popup is shown.
 */
package com.zalvilix.doctor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.zalvilix.doctor.adapter.LoginAccountMoreAdapter;
import com.zalvilix.doctor.core.WebApi;
import com.zalvilix.doctor.data.db.LoginAccount;
import com.zalvilix.doctor.data.net.EnuoDoctor;
import com.zalvilix.doctor.hx.help.DemoHXSDKHelper;
import com.zalvilix.doctor.utils.AppConfig;
import com.zalvilix.doctor.utils.LoginUtil;
import com.zalvilix.doctor.utils.ShareConfig;
import com.zalvilix.lib.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.AppManager;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.StringEncode;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.utils.UtilityBase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class LoginActivity extends BaseActivity implements AsyncRequest,View.OnFocusChangeListener {
	public EditText mUserEditText;
    public EditText mPwdEditText;
	private CheckBox mLoginCheckBox;
	private CheckBox mLoginCheckbox_doctor_treaty;
	/**
	 * Time in milliseconds of the last back press. It starts at 0, so the first press always gives
	 * a current time minus zero that is over 2000, and a toast is shown.
	 */
	private long exitTime;
	/**
	 * Set in onCreate to the most recently created instance. The handler reads it for ShareConfig
	 * and getLoginDoctorId, and the click toasts also use it.
	 */
	public static LoginActivity instance;
	
	private static final int MSG_APP_LOGIN_SUCCESS = 10;
	private static final int MSG_APP_LOGIN_FAIL = 11;
	
	/**
	 * Tag passed to WebApi.getAppLogin and compared in both callbacks, so that only this request's
	 * results reach the handler.
	 */
	private static final String REQUEST_APP_LOGIN = "request_app_login";
	
	public ImageButton mNameMoreImgBtn;
	/**
	 * Null whenever no popup is showing; dismissPopWindow resets it. That lets
	 * showLoginNamePopWindow treat a non-null value as "open, so close it".
	 */
	public PopupWindow mPop;
	public LoginAccountMoreAdapter mAccountAdapter;
	
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_APP_LOGIN_SUCCESS:
				hideProgressDialog(false,false);
				// The login_account flag is written before the result is checked, so it is set
				// even when the doctorId check below fails.
				ShareConfig.setConfig(instance, "login_account", true);
					EnuoDoctor enuoDoctor = (EnuoDoctor) msg.obj;
					// A null result or an empty doctorId counts as a failed login. The toast
					// shows, and nothing is saved or opened.
					if(enuoDoctor == null || StringUtilBase.stringIsEmpty(enuoDoctor.doctorId)){   
						UIHelper.showToast(LoginActivity.this, com.zalvilix.doctor_yuanwai.R.string.check_login_error, Gravity.BOTTOM);
						return;
					}
					// Closes the earlier start screens. Any exception is ignored so that closing
					// them can never stop the login flow.
					try{
						AppManager.getAppManager().finishActivity(EnterHelpActivity.class);
						AppManager.getAppManager().finishActivity(AppStartActivity.class);
					}catch(Exception e){}
					
					// Reads the edit texts as they are now, so it must run while they still hold
					// the submitted name and password.
					saveLoginAccounts(enuoDoctor);
					
					// Must come before loginECchat, which reads doctorId back through
					// LoginUtil.getEnuoDoctor.
					LoginUtil.saveLoginInfo(LoginActivity.this, enuoDoctor);
					loginECchat();
					if(enuoDoctor.name.isEmpty()){
						//如果返回的是空值，进入完善信息界面
						Intent intent  = new Intent(LoginActivity.this, PerfectionDataActivity.class);
						intent.putExtra("loginEntry", true);
						// The profile screen gets loginEntry=true and the doctorId just stored by
						// saveLoginInfo.
						intent.putExtra("doctorId",LoginUtil.getLoginDoctorId(instance));
						startActivityAnim(intent, R.anim.lib_push_left_right_in, R.anim.lib_push_left_right_out);
					}else{
						Intent intent = new Intent(LoginActivity.this,IndexActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivityAnim(intent, R.anim.lib_push_left_right_in, R.anim.lib_push_left_right_out);
					}
				break;
			case MSG_APP_LOGIN_FAIL:
				hideProgressDialog(false,false);
				UIHelper.showToast(getApplicationContext(), com.zalvilix.doctor_yuanwai.R.string.lib_check_network, Gravity.CENTER);
			default:
				break;
			}
		}
	};

	/**
	 * Returns null until the first onCreate has run.
	 */
	public static LoginActivity getInstance() {
        return instance;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        this.setContentView(com.zalvilix.doctor_yuanwai.R.layout.login_activity);
		instance = this;
		
		// Must follow setContentView, because it looks up contentLayout in the inflated layout.
		setPortLandWidth();
		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
    
 // 切换横竖屏时会调用
 	@Override
 	public void onConfigurationChanged(Configuration newConfig) {
 		super.onConfigurationChanged(newConfig);
 		LogUtilBase.LogD(null, "onConfigurationChanged");

 		setPortLandWidth();
 	}
 	
 	/**
 	 * Sizes the content column from the display. In portrait it takes the full shorter side, and
 	 * in landscape 70% of the longer side. For example, a 1080x1920 portrait screen gives 1080,
 	 * and a 1920x1080 landscape screen gives (int)(1920*0.7) = 1344. onConfigurationChanged calls
 	 * it again on rotation.
 	 */
 	private void setPortLandWidth() {
 		Display display = getWindowManager().getDefaultDisplay();
 		int width = display.getWidth();
 		int height = display.getHeight();
 		LinearLayout contentLayout = (LinearLayout) findViewById(com.zalvilix.doctor_yuanwai.R.id.contentLayout);
 		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();

 		if (UtilityBase.isScreenOriatationPortrait(this)) {
 			params.width = (int) (Math.min(width, height) * 1.0f);
 		} else {
 			params.width = (int) (Math.max(width, height) * 0.7f);
 		}
 		contentLayout.setLayoutParams(params);
 	}
	/**
	 * 初始化view视图
	 */
	private void init() {
		Bundle dataBundle = getIntent().getExtras();
		// False when the intent has no extras or lacks the key. When true, the saved password is
		// not filled in.
		boolean isChangePassWord = false;
		if(dataBundle != null){
			isChangePassWord = dataBundle.getBoolean("isChangePassWord");
		}
		TextView forget_passWord = (TextView) this.findViewById(com.zalvilix.doctor_yuanwai.R.id.forget_password);
		TextView loginTV_register = (TextView) this.findViewById(com.zalvilix.doctor_yuanwai.R.id.loginTV_register);
		mLoginCheckbox_doctor_treaty = (CheckBox) this.findViewById(com.zalvilix.doctor_yuanwai.R.id.loginCheckbox_doctor_treaty);
		Button loginBtn = (Button) this.findViewById(com.zalvilix.doctor_yuanwai.R.id.loginBtn);
		TextView enuoDoctorProtocolTV = (TextView) this.findViewById(com.zalvilix.doctor_yuanwai.R.id.login_enuo_xieyi);
		
		loginBtn.setOnClickListener(new MyViewOnClickListener());
		forget_passWord.setOnClickListener(new MyViewOnClickListener());
		loginTV_register.setOnClickListener(new MyViewOnClickListener());
		enuoDoctorProtocolTV.setOnClickListener(new MyViewOnClickListener());
		
		// Defaults to true when nothing is stored. saveLoginAccounts reads the same key, and the
		// listener below writes each toggle at once.
		boolean checkBoxSelected = AppConfig.getConfigBoolean("appLoginCheckBox",true);
		mUserEditText = (EditText) findViewById(com.zalvilix.doctor_yuanwai.R.id.userEdittext);
        mPwdEditText = (EditText) findViewById(com.zalvilix.doctor_yuanwai.R.id.pwdEdittext);
        mLoginCheckBox = (CheckBox) findViewById(com.zalvilix.doctor_yuanwai.R.id.loginCheckbox);
		
        mUserEditText.setOnFocusChangeListener(this);
		mLoginCheckBox.setChecked(checkBoxSelected);
		mLoginCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppConfig.setConfig("appLoginCheckBox", isChecked);
			}
		});
		
		// The last submitted name, written in the click handler. The cursor is placed at its end;
		// with the empty default it sits at 0.
		String userName = AppConfig.getConfigString("appLoginName", "");
		mUserEditText.setText(userName);
		mUserEditText.setSelection(userName.length());
		if(!isChangePassWord){
			if(checkBoxSelected){
				// Stored encrypted when login is pressed with the box checked, and decrypted here
				// only for display.
				String pwd = AppConfig.getConfigString("appLoginPassword", "");
				pwd = StringEncode.decrypt(pwd);
				mPwdEditText.setText(pwd);
			}
		}
		
		mNameMoreImgBtn = (ImageButton) findViewById(com.zalvilix.doctor_yuanwai.R.id.loginNameMoreImgBtn);
		mNameMoreImgBtn.setBackgroundResource(com.zalvilix.doctor_yuanwai.R.drawable.account_name_more);
		mNameMoreImgBtn.setOnClickListener(new MyViewOnClickListener());
		
		List<LoginAccount> accounts = LoginAccount.getLoginAccountsList();
		// The more button is made visible only when at least one saved account exists.
		if(accounts != null && !accounts.isEmpty()){
			mNameMoreImgBtn.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 登录ec服务器
	 */
	private void loginECchat(){
		// If already logged in, this loads groups and conversations at once. Otherwise it logs in
		// asynchronously, loads the data on the UI thread on success, and only logs a failure.
		if (DemoHXSDKHelper.getInstance().isLogined()) {
			//加载群组或讨论租
			EMGroupManager.getInstance().loadAllGroups();
			EMChatManager.getInstance().loadAllConversations();
		}else {
			// The chat user id is the stored doctorId with "_doct" appended.
			EMChatManager.getInstance().login(LoginUtil.getEnuoDoctor(this).doctorId+"_doct", "CHAT_PASSWORD_PLACEHOLDER", new EMCallBack() {
				@Override
				public void onSuccess() {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							EMGroupManager.getInstance().loadAllGroups();
							EMChatManager.getInstance().loadAllConversations();
							LogUtilBase.LogD("main", "登陆聊天服务器成功！");
						}
					});
				}
				@Override
				public void onProgress(int progress, String status) {}
				@Override
				public void onError(int code, String message) {
					LogUtilBase.LogD("main", "登陆聊天服务器失败！");
				}
			});
		}
	}
	
	/**
	 * Records the account after a successful login, looked up by the raw field text. That text is
	 * not trimmed, unlike the request's user name. With remembering on, the password is stored
	 * encrypted; otherwise an empty password is stored. An existing row is updated by id with only
	 * the password changed, while a new row also gets uid set to the returned doctorId.
	 */
	private void saveLoginAccounts(EnuoDoctor enuoDoctor){
		String accountName = mUserEditText.getText().toString();
		String accountPwd = mPwdEditText.getText().toString();
		boolean savePwdState = AppConfig.getConfigBoolean("appLoginCheckBox",true);
		LoginAccount account = LoginAccount.getLoginAccount(accountName);
		if(savePwdState){
			if(account != null){
				LoginAccount.updateAccount(account.id, StringEncode.encrypt(accountPwd));
			}
			else{
				LoginAccount loginAccount = new LoginAccount();
				loginAccount.name = accountName;
				loginAccount.password = StringEncode.encrypt(accountPwd);
				loginAccount.uid = enuoDoctor.doctorId;
				LoginAccount.insertAccount(loginAccount);
			}
		}
		else {//不保存密码
			if(account != null){
				LoginAccount.updateAccount(account.id, "");
			}
			else{
				LoginAccount loginAccount = new LoginAccount();
				loginAccount.name = accountName;
				loginAccount.password = "";
				loginAccount.uid = enuoDoctor.doctorId;
				LoginAccount.insertAccount(loginAccount);
			}
		}
		
		// Reveals the more button as soon as the first account has been saved.
		List<LoginAccount> accountList = LoginAccount.getLoginAccountsList();
		if(accountList != null && !accountList.isEmpty()){
			mNameMoreImgBtn.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * One listener type serves several views by switching on the clicked view's id.
	 */
	class MyViewOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			int rid = v.getId();
			switch(rid){
			case com.zalvilix.doctor_yuanwai.R.id.loginNameMoreImgBtn:
				showLoginNamePopWindow();
				break;
			case com.zalvilix.doctor_yuanwai.R.id.loginBtn:
				// Both login and register are blocked until the agreement box is checked.
				if(!mLoginCheckbox_doctor_treaty.isChecked())
				{
					UIHelper.showToast(LoginActivity.instance, com.zalvilix.doctor_yuanwai.R.string.login_activity_tusi_read_doctor_agreement, Gravity.CENTER);
				}else {
					EditText userEditText = (EditText) LoginActivity.this.findViewById(com.zalvilix.doctor_yuanwai.R.id.userEdittext);
					EditText pwdEditText = (EditText) LoginActivity.this.findViewById(com.zalvilix.doctor_yuanwai.R.id.pwdEdittext);
					// Both values are trimmed, so input of only spaces counts as empty and gets
					// the matching toast.
					String userText = userEditText.getText().toString().trim();
					String pwdText = pwdEditText.getText().toString().trim();
					if(userText.length() == 0){
						UIHelper.showToast(LoginActivity.this, com.zalvilix.doctor_yuanwai.R.string.login_zhanghao_edittext_toast, Gravity.BOTTOM);
					}else if(pwdText.length() == 0){
						UIHelper.showToast(LoginActivity.this, com.zalvilix.doctor_yuanwai.R.string.login_pwd_edittext_toast, Gravity.BOTTOM);
					}else{
						CheckBox loginCheckBox = (CheckBox)LoginActivity.this.findViewById(com.zalvilix.doctor_yuanwai.R.id.loginCheckbox);
						boolean isChecked = loginCheckBox.isChecked();
						// The name is always saved, but the password only when the box is checked.
						// Unchecking leaves any earlier saved password untouched here.
						AppConfig.setConfig("appLoginName", userText);
						if(isChecked){//保存密码
							AppConfig.setConfig("appLoginPassword", StringEncode.encrypt(pwdText));
						}

						// The dialog is hidden by the handler on both success and failure.
						showProgressDialog(true);
						String nameEncode = "";
						try{
							// The user name is URL-encoded as GBK; for example, "a b" becomes
							// "a+b". If the encoding is unsupported, nameEncode stays empty and
							// the request is still sent. The password goes out as the trimmed raw
							// text.
							nameEncode = URLEncoder.encode(userText, "GBK");
						}catch(UnsupportedEncodingException e){
							LogUtilBase.LogD("UnsupportedEncodingException", Log.getStackTraceString(e));
						}
						WebApi.getAppLogin(nameEncode,pwdText, LoginActivity.this, REQUEST_APP_LOGIN);
					}
				}
				
				break;
			case com.zalvilix.doctor_yuanwai.R.id.login_enuo_xieyi:
				Intent intent_doctorProtocol = new Intent(LoginActivity.this, DoctorProtocolActivity.class);
				startActivityAnim(intent_doctorProtocol, R.anim.lib_push_left_right_in, R.anim.lib_push_left_right_out);
				break;
			case com.zalvilix.doctor_yuanwai.R.id.loginTV_register:
				if(!mLoginCheckbox_doctor_treaty.isChecked())
				{
					UIHelper.showToast(LoginActivity.instance, com.zalvilix.doctor_yuanwai.R.string.login_activity_tusi_read_doctor_agreement, Gravity.CENTER);
				}else {
					Intent intent_register = new Intent(LoginActivity.this, RegisterActivity.class);
					startActivityAnim(intent_register, R.anim.lib_push_left_right_in, R.anim.lib_push_left_right_out);
				}
				break;
			case com.zalvilix.doctor_yuanwai.R.id.forget_password:
				Intent intent_findPassWord = new Intent(LoginActivity.this, FindPassWordActivity.class);
				startActivityAnim(intent_findPassWord, R.anim.lib_push_left_right_in, R.anim.lib_push_left_right_out);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 请求完成回调
	 */
	@Override
	public void RequestComplete(Object object, Object data) {
		// Any returned data is forwarded as a success message; the handler decides whether it is a
		// valid login.
		if(object.equals(REQUEST_APP_LOGIN)){
			Message msg = handler.obtainMessage();
			msg.what = MSG_APP_LOGIN_SUCCESS;
			msg.obj = data;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 请求出错回调
	 */
	@Override
	public void RequestError(Object object, int errorId, String errorMessage) {
		// errorId and errorMessage are dropped; every failure ends in the same network toast.
		if(object.equals(REQUEST_APP_LOGIN)){
			handler.sendEmptyMessage(MSG_APP_LOGIN_FAIL);
		}
	}
	
	/**
	 * Toggles the saved-accounts dropdown. When none is open, it builds a focusable popup as wide
	 * as the user field and shows it below that field; otherwise it closes the open one. In both
	 * cases, focus is cleared and the keyboard is hidden so it does not cover the list.
	 */
	private void showLoginNamePopWindow(){
		if(mPop == null){
			mNameMoreImgBtn.setBackgroundResource(com.zalvilix.doctor_yuanwai.R.drawable.account_name_more_down);
			View view = LayoutInflater.from(this).inflate(com.zalvilix.doctor_yuanwai.R.layout.login_name_more_popwindow, null, false);
			// Touches that reach the popup's root view close it. Returning false leaves the event
			// unconsumed.
			View.OnTouchListener popOnTouchListener = new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					dismissPopWindow();
					return false;
				}
			};
			view.setOnTouchListener(popOnTouchListener);

			ListView listView = (ListView) view.findViewById(com.zalvilix.doctor_yuanwai.R.id.login_name_more_listview);
			mAccountAdapter = null;
			if(mAccountAdapter == null)
				mAccountAdapter = new LoginAccountMoreAdapter(this);
			listView.setAdapter(mAccountAdapter);

			mPop = new PopupWindow(view, mUserEditText.getWidth(),ViewGroup.LayoutParams.MATCH_PARENT, true);
			// Runs however the popup closes, including outside touches. It restores the collapsed
			// arrow and clears mPop, so the next tap opens a fresh popup.
			mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					mNameMoreImgBtn.setBackgroundResource(com.zalvilix.doctor_yuanwai.R.drawable.account_name_more);
					dismissPopWindow();
				}
			});
			mPop.setBackgroundDrawable(getResources().getDrawable(com.zalvilix.lib.share.R.color.color_transparent));
			mPop.showAsDropDown(mUserEditText);
		}
		else {
			dismissPopWindow();
		}
		mUserEditText.clearFocus();
		mPwdEditText.clearFocus();
		closeInputMethod();
	}
	
	/**
	 * Does nothing when no popup is open. Otherwise it closes the popup and nulls mPop.
	 */
	public void dismissPopWindow(){
		if(mPop != null){
			mPop.dismiss();
			mPop = null;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch(v.getId()){
		case com.zalvilix.doctor_yuanwai.R.id.userEdittext:
			if(hasFocus){
				dismissPopWindow();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed(){
		// Closes every activity tracked by AppManager instead of only this one.
		AppManager.getAppManager().finishAllActivity();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Two back presses within 2000 ms exit. For example, a press at t=10000 shows the toast
		// and sets exitTime=10000. A press at 11500 (gap 1500) finishes all activities, while a
		// press at 12500 instead (gap 2500) shows the toast again.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				AppManager.getAppManager().finishAllActivity();
			}
			// Consumes BACK so it is not passed to the superclass.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 关闭输入法
	 */
	private void closeInputMethod(){
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// The no-argument isActive reports whether the input method is active for any view. The
		// keyboard is then hidden through the user field's window token.
		boolean isOpen = imm.isActive();
		if(isOpen){
			imm.hideSoftInputFromWindow(mUserEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
