/*
 * Shows and edits the logged-in doctor's account contact details (mobile, mail, QQ, Weibo, Weixin)
 * as one tab of the settings pager. The view is inflated once in onCreate and reused by
 * onCreateView. When the tab becomes visible, initData fills the views from the locally stored
 * login info and requests fresh data. The save button collects the five text views into
 * mExpertInfoMap and sends them. Both requests report through the AsyncRequest callbacks, which
 * forward tagged results to the handler, and the handler writes accepted values back into the
 * stored login info.
 */
package com.zalvilix.doctor.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.doctor.MainActivity;
import com.zalvilix.doctor.core.WebApi;
import com.zalvilix.doctor.data.net.EnuoDoctor;
import com.zalvilix.doctor.data.net.JsonResult;
import com.zalvilix.doctor.utils.LoginUtil;
import com.zalvilix.doctor.widget.InputDialog;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.BaseFragment;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;

import java.util.HashMap;

public class FragmentSettingTabAccountInfo extends BaseFragment implements AsyncRequest {
	private View mMainView;
	private MainActivity mViewInstance;
	
	/**
	 * Tag sent with the fetch request and compared in RequestComplete and RequestError to tell its
	 * reply from the save reply. The MSG_ constants are the matching handler message codes.
	 */
	private static final String GETDATA_ENUO_DOCTOR_INFO = "getdata_enuo_doctor_info";
	private static final int MSG_APP_GET_ENUO_INFO_SUCCESS=11;
	/**
	 * Built fresh on each save click and read again when the save reply arrives, to update the
	 * stored login info.
	 */
	private HashMap<String, String> mExpertInfoMap;
	
	private static final String REQUEST_ACCOUNT_INFO_CHANGE = "request_account_info_change";
	private static final int MSG_APP_CHANGE_ACCOUNT_INFO_SUCCESS=10;
	
	
	/**
	 * Set only when the fetch reply is handled and reset in onDestroy. While it is false, the
	 * fetch is sent again each time the tab becomes visible, including after a failed request.
	 */
	private boolean mInitDataSuccess = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mViewInstance = (MainActivity)getActivity();
		// Inflated without a parent so every onCreateView can return the same view. init wires its
		// listeners once, here.
		mMainView = LayoutInflater.from(mViewInstance).inflate(R.layout.main_setting_tab_accountinfo_view,null, false);
		init();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// A view can have only one parent, so if the kept view still sits in an earlier container,
		// that container's children are cleared before the view is returned again.
		ViewGroup p = (ViewGroup) mMainView.getParent();  
        if (p != null){  
            p.removeAllViewsInLayout();  
        } 
        return mMainView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mInitDataSuccess = false;
	}
	
	@Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The fetch runs when the tab is shown with a true hint, not when the fragment is created.
        if (isVisibleToUser) {
        	initData();
        }
    }
	/**
	 * 获取专家信息
	 */
	public void initData(){
		if(!mInitDataSuccess){
			
			// setData shows the stored values at once, and the server reply replaces them later.
			// The progress dialog is closed by the handler or by RequestError.
			mViewInstance.showProgressDialog(true);
			EnuoDoctor enuo = LoginUtil.getEnuoDoctor(mViewInstance);
			setData();			
			WebApi.getEnuoDoctorInfoReturnJson(enuo.doctorId, this, GETDATA_ENUO_DOCTOR_INFO);
		}
	}
	
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_APP_GET_ENUO_INFO_SUCCESS:
					mInitDataSuccess = true;
					EnuoDoctor enuodoctor_info = (EnuoDoctor)msg.obj;
					// Only the account name and contact fields are overwritten. The rest of the
					// stored record, such as doctorId, is kept and saved back.
					EnuoDoctor enuo = LoginUtil.getEnuoDoctor(mViewInstance);
					enuo.account =  enuodoctor_info.username;
					enuo.mobile = enuodoctor_info.mobile;
					enuo.mail = enuodoctor_info.mail;
					enuo.qq = enuodoctor_info.qq;
					enuo.weibo = enuodoctor_info.weibo;
					enuo.weixin = enuodoctor_info.weixin;
					LoginUtil.saveLoginInfo(mViewInstance, enuo);
					setData();			
					mViewInstance.hideProgressDialog(false, false);		
				break;	
				case MSG_APP_CHANGE_ACCOUNT_INFO_SUCCESS:
					JsonResult result = (JsonResult) msg.obj;					
					// A save counts as successful only for a non-null result with CODE_SUCCESS.
					// Any other reply shows the failure toast and leaves the stored info
					// untouched. The map keys differ from the record fields; for example, email
					// goes to mail.
					if( result != null && result.code == JsonResult.CODE_SUCCESS ) {
						UIHelper.showToast(mViewInstance, R.string.save_accountinfo_success_info, Gravity.CENTER);
						EnuoDoctor enuo_change = LoginUtil.getEnuoDoctor(mViewInstance);
						enuo_change.mobile = mExpertInfoMap.get("mobile");
						enuo_change.mail =  mExpertInfoMap.get("email");
						enuo_change.qq = mExpertInfoMap.get("doctqq");
						enuo_change.weibo = mExpertInfoMap.get("doctweibo");
						enuo_change.weixin = mExpertInfoMap.get("doctweixin");						
						LoginUtil.saveLoginInfo(mViewInstance, enuo_change);
					}
					else {
						UIHelper.showToast(mViewInstance, R.string.save_accountinfo_fail_info, Gravity.CENTER);
					}
					mViewInstance.hideProgressDialog(false, false);					
					break;
				default:
					break;
			}
		}
	};
	
	private void init(){
		// The account name has no editable row here; it changes only through the server fetch.
		RelativeLayout account_mobile_layout = (RelativeLayout)mMainView.findViewById(R.id.account_mobile_layout);
		RelativeLayout account_mail_layout = (RelativeLayout)mMainView.findViewById(R.id.account_mail_layout);
		RelativeLayout account_qq_layout = (RelativeLayout)mMainView.findViewById(R.id.account_qq_layout);
		RelativeLayout account_weixin_layout = (RelativeLayout)mMainView.findViewById(R.id.account_weixin_layout);
		RelativeLayout account_weibo_layout = (RelativeLayout)mMainView.findViewById(R.id.account_weibo_layout);
		Button accountinfo_save_button = (Button)mMainView.findViewById(R.id.accountinfo_save_button);
		
		account_mobile_layout.setOnClickListener(new MyViewOnClickListener());
		account_mail_layout.setOnClickListener(new MyViewOnClickListener());
		account_qq_layout.setOnClickListener(new MyViewOnClickListener());
		account_weixin_layout.setOnClickListener(new MyViewOnClickListener());
		account_weibo_layout.setOnClickListener(new MyViewOnClickListener());
		accountinfo_save_button.setOnClickListener(new MyViewOnClickListener());
	}

	class MyViewOnClickListener implements View.OnClickListener{
		@SuppressLint("CutPasteId")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.account_mobile_layout:
				TextView mobile_textView = (TextView)mMainView.findViewById(R.id.mobile_textView);
				// The dialog receives the row's TextView, and the save button later reads the five
				// TextViews back. The numeric arguments differ per field: 22 for mobile, 50 for QQ
				// and mail, 100 for Weibo and Weixin.
				InputDialog.textInputDialog(mViewInstance, mobile_textView, getResources().getString(R.string.expertinfo_dialog_please_import_phone), InputType.TYPE_CLASS_NUMBER, 0, 22, getResources().getString(R.string.expertinfo_dialog_please_title_hint));
				break;
			case R.id.account_qq_layout:
				TextView qq_textView = (TextView)mMainView.findViewById(R.id.qq_textView);
				InputDialog.textInputDialog(mViewInstance, qq_textView, getResources().getString(R.string.expertinfo_dialog_please_import_qq), InputType.TYPE_CLASS_TEXT, 0, 50, getResources().getString(R.string.expertinfo_dialog_please_title_hint));
				break;
			case R.id.account_mail_layout:
				TextView mail_textView = (TextView)mMainView.findViewById(R.id.mail_textView);
				InputDialog.textInputDialog(mViewInstance, mail_textView, getResources().getString(R.string.expertinfo_dialog_please_import_email), InputType.TYPE_CLASS_TEXT, 0, 50, getResources().getString(R.string.expertinfo_dialog_please_title_hint));
				break;
			case R.id.account_weibo_layout:
				TextView weibo_textView = (TextView)mMainView.findViewById(R.id.weibo_textView);
				InputDialog.textInputDialog(mViewInstance, weibo_textView, getResources().getString(R.string.expertinfo_dialog_please_import_weibo), InputType.TYPE_CLASS_TEXT, 0, 100, getResources().getString(R.string.expertinfo_dialog_please_title_hint));
				break;
			case R.id.account_weixin_layout:
				TextView weixin_textView = (TextView)mMainView.findViewById(R.id.weixin_textView);
				InputDialog.textInputDialog(mViewInstance, weixin_textView, getResources().getString(R.string.expertinfo_dialog_please_import_weixin), InputType.TYPE_CLASS_TEXT, 0, 100, getResources().getString(R.string.expertinfo_dialog_please_title_hint));
				break;
			case R.id.accountinfo_save_button:
				// Its keys are the field names the save request sends, and the handler reads the
				// same keys on success.
				mExpertInfoMap = new HashMap<String, String>();
				
				TextView mobile_textView1 = (TextView)mMainView.findViewById(R.id.mobile_textView);
				TextView mail_textView1 = (TextView)mMainView.findViewById(R.id.mail_textView);
				TextView qq_textView1 = (TextView)mMainView.findViewById(R.id.qq_textView);
				TextView weibo_textView1 = (TextView)mMainView.findViewById(R.id.weibo_textView);
				TextView weixin_textView1 = (TextView)mMainView.findViewById(R.id.weixin_textView);
				
				mExpertInfoMap.put("mobile", mobile_textView1.getText().toString());
				mExpertInfoMap.put("email", mail_textView1.getText().toString());
				mExpertInfoMap.put("doctqq", qq_textView1.getText().toString());
				mExpertInfoMap.put("doctweibo", weibo_textView1.getText().toString());
				mExpertInfoMap.put("doctweixin", weixin_textView1.getText().toString());
				
				mViewInstance.showProgressDialog(true);
				EnuoDoctor enuo = LoginUtil.getEnuoDoctor(mViewInstance);
				// The reply arrives at RequestComplete or RequestError with
				// REQUEST_ACCOUNT_INFO_CHANGE as its tag.
				WebApi.getSettingAccountInforReturnJson(enuo.doctorId, mExpertInfoMap, FragmentSettingTabAccountInfo.this, REQUEST_ACCOUNT_INFO_CHANGE);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void RequestComplete(Object object, Object data) {
		// Dispatches on the tag given when the request was sent, and a tag matching neither
		// constant is ignored. data passes unchanged as the message object.
		if(object.equals(REQUEST_ACCOUNT_INFO_CHANGE)){
			Message msg = handler.obtainMessage();
			msg.what = MSG_APP_CHANGE_ACCOUNT_INFO_SUCCESS;
			msg.obj = data;
			handler.sendMessage(msg);
		}		
		else if(object.equals(GETDATA_ENUO_DOCTOR_INFO)){
			Message msg = handler.obtainMessage();
			msg.what = MSG_APP_GET_ENUO_INFO_SUCCESS;
			msg.obj = data;
			handler.sendMessage(msg);
		}		
	}
	
	@Override
	public void RequestError(Object object, int errorId, String errorMessage) {
		// Both failures only close the progress dialog. A failed fetch leaves mInitDataSuccess
		// false, so the next time the tab becomes visible the fetch is retried.
		if(object.equals( GETDATA_ENUO_DOCTOR_INFO )){
			mViewInstance.hideProgressDialog(true, true);
		}
		if(object.equals( REQUEST_ACCOUNT_INFO_CHANGE)){
			mViewInstance.hideProgressDialog(true, true);
		}
	}
	
	protected void setData() {
		// Reads the stored login record on each call rather than keeping a copy, so it shows
		// whatever the handler last saved.
		EnuoDoctor enuodoctor_info = LoginUtil.getEnuoDoctor(mViewInstance);
		
		TextView account_text = (TextView)mMainView.findViewById(R.id.account_text);
		TextView mobile_textView = (TextView)mMainView.findViewById(R.id.mobile_textView);
		TextView mail_textView = (TextView)mMainView.findViewById(R.id.mail_textView);
		TextView qq_textView = (TextView)mMainView.findViewById(R.id.qq_textView);
		TextView weibo_textView = (TextView)mMainView.findViewById(R.id.weibo_textView);
		TextView weixin_textView = (TextView)mMainView.findViewById(R.id.weixin_textView);
		
		account_text.setText(enuodoctor_info.account);
		mobile_textView.setText(enuodoctor_info.mobile);
		mail_textView.setText(enuodoctor_info.mail);
		qq_textView.setText(enuodoctor_info.qq);
		weibo_textView.setText(enuodoctor_info.weibo);
		weixin_textView.setText(enuodoctor_info.weixin);
	
	}
}
