/*
 * Shows and edits the logged-in doctor's bank account: card number, holder name and bank. On start
 * it fetches the record from the server. A complete reply fills the three boxes and is written to
 * a local cache through LoginUtil; an incomplete reply or a network error fills the boxes from
 * that cache instead. Saving checks the boxes, writes them to the cache at once, then posts them
 * as JSON. The handler keeps that cache on a success code or puts back the record held in
 * mPrevBankInfo otherwise. Network callbacks hand their results to mHandler, where the view
 * updates happen.
 */
package com.zalvilix.doctor;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvilix.doctor.core.Setting;
import com.zalvilix.doctor.core.WebApi;
import com.zalvilix.doctor.data.net.EnuoDoctorBankInfo;
import com.zalvilix.doctor.data.net.JsonResult;
import com.zalvilix.doctor.utils.LoginUtil;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.widget.CustomTopBar;

import org.json.JSONException;
import org.json.JSONObject;

/*
	模块名称：活动模块
	类名：	 DoctorbankActivity
	功能描述：医生银行卡账户
*/
public class DoctorbankActivity extends BaseActivity implements CustomTopBar.OnTopbarLeftButtonListener,AsyncRequest{
	/******************数据成员*******************/
	////////////////////////请求
	/** 获取银行卡资料 */
	private final static String REQUEST_GET_DOCTOR_BANK = "request_get_doctor_bank"; 
	/** 保存银行卡资料 */
	private final static String REQUEST_POST_DOCTOR_BANK = "request_post_doctor_bank";
	
	////////////////////////控件成员
	/** 已绑定账户 */
	private TextView mDoctorBankTV;
	/** 银行卡账号  */
	private EditText mDotorBankCardET;
	/** 持卡人  */
	private EditText mDoctorBankNameET;
	/** 所属银行 */
	private EditText mDoctorBankET;
	/** 保存银行卡资料 */
	private Button mDoctorBankSaveBtn;
	/** 提交前的缓存银行卡资料 */
	private EnuoDoctorBankInfo mPrevBankInfo;
	
	/////////////////////////请求标识
	private static final int FLAG_REQUEST_DOCTOR_BANK_SAVE = 0;
	/**
	 * Sent as doctorFlag. onClick picks 0 or 1 from the save button's current label, so the label
	 * also carries whether a record already exists.
	 */
	private static final int FLAG_REQUEST_DOCTOR_BANK_MODIFY = 1;
	
	/** 获取医生银行卡资料成功 */
	private final static int MSG_GET_DOCTOR_BANK_SUCCESS = 100;
	/** 获取医生银行卡资料失败 */
	private final static int MSG_GET_DOCTOR_BANK_FAIL = 101; 
	/** 网络没有连接的情况下, 网络不好的情况下 */
	private final static int MSG_CHECK_NETWORK = 102;
	
	/** 保存医生银行卡资料成功 */
	private final static int MSG_POST_DOCTOR_BANK_SUCCESS = 200; 
	/** 保存医生银行卡资料失败 */
	private final static int MSG_POST_DOCTOR_BANK_FAIL = 201; 
	
	
	/******************生命周期*******************/		
	@Override
	public void onCreate(Bundle savedInstanceState) {				
		super.onCreate(savedInstanceState);			
		setContentView(R.layout.doctor_bank_layout);
		initView();
	}

	private void initView(){
		//初始化顶部栏
		CustomTopBar topbar = (CustomTopBar)findViewById(R.id.topBar);
		topbar.setTopbarBackground(R.color.color_topbar);
		topbar.setTopbarTitle(R.string.doctor_bank_activity_top_bar_title);
		topbar.setLeftButton(R.drawable.jiantou_right_selector);
		topbar.setOnTopbarLeftButtonListener(this);
		
		mDoctorBankTV = (TextView)findViewById(R.id.doctor_bank_content_info);
		mDotorBankCardET = (EditText)findViewById(R.id.doctor_bank_activity_layout_card_edittext);
		mDoctorBankNameET = (EditText)findViewById(R.id.doctor_bank_activity_layout_name_edittext);
		mDoctorBankET = (EditText)findViewById(R.id.doctor_bank_activity_layout_bank_edittext);
		mDoctorBankSaveBtn = (Button)findViewById(R.id.doctor_bank_activity_layout_save_button);
		mDoctorBankSaveBtn.setOnClickListener(new MyOnClickListener());	
		// The fetch starts only after every view is bound, because the reply handler writes into
		// these fields.
		getData();
	}
	
	private void getData(){
		// The dialog is closed by mHandler when either the reply message or the network-error
		// message arrives.
		showProgressDialog(false);
		WebApi.getDoctorBank(LoginUtil.getLoginDoctorId(this), this, 
				REQUEST_GET_DOCTOR_BANK);
	}
	
	/**
	 * 判断EnuoDoctorBankInfo各项是否都有数据, 都有数据的话返回true, 有任一项为空的话返回false
	 * @param enuoDoctorBankInfo
	 * @return
	 */
	private boolean isBankInfoComplete(EnuoDoctorBankInfo enuoDoctorBankInfo){
		// True only when card, holder and bank are all non-empty by StringUtilBase.stringIsEmpty.
		// The result chooses between the modify and save labels for the button and header.
		return !(StringUtilBase.stringIsEmpty(enuoDoctorBankInfo.doctorCard) ||
				StringUtilBase.stringIsEmpty(enuoDoctorBankInfo.doctorName) ||
				StringUtilBase.stringIsEmpty(enuoDoctorBankInfo.doctorBank));
	}
	
	/**
	 * 设置EnuoDoctorBankInfo到输入框
	 * @param enuoDoctorBankInfo
	 * @param btnId 按钮文字资源Id
	 * @param tvId tv 文字资源Id
	 */
	private void setEnuoDoctorBankInfo(EnuoDoctorBankInfo enuoDoctorBankInfo, int btnId, int tvId){
		// tvId sets the header text and btnId the button label; that label later decides
		// doctorFlag in onClick.
		mDotorBankCardET.setText(enuoDoctorBankInfo.doctorCard);
		mDoctorBankNameET.setText(enuoDoctorBankInfo.doctorName);
		mDoctorBankET.setText(enuoDoctorBankInfo.doctorBank);
		mDoctorBankTV.setText(tvId);
		mDoctorBankSaveBtn.setText(btnId);
	}
	
	/**
	 * 根据缓存设置界面
	 */
	private void setDoctorBankInfoByCache(){
		// Fallback for an incomplete fetch reply or a failed request. A complete cached record
		// gets the modify labels; otherwise the boxes still get whatever fields the cache holds,
		// possibly empty, with the save labels.
		EnuoDoctorBankInfo enuoDoctorBankInfo = LoginUtil.getEnuoDoctorBankInfo(this);
		if(this.isBankInfoComplete(enuoDoctorBankInfo)){
			this.setEnuoDoctorBankInfo(enuoDoctorBankInfo, R.string.doctor_bank_activity_modify_btn, 
					R.string.doctor_bank_activity_content_text);
		}else {
			this.setEnuoDoctorBankInfo(enuoDoctorBankInfo, R.string.save, 
					R.string.doctor_bank_activity_layout_content_text);
		}
	}
	
	@Override
	public void onDestroy() {			
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
/*********************事件处理*******************/
	/**
	 * 顶部 Topbar 上左边点击事件
	 */
	@Override
	public void onTopbarLeftButtonSelected(){
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, 
				com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
	 
	@Override
	public void RequestComplete(Object mark, Object result) {
		// mark is the tag given to WebApi when the request was made. The result is passed on to
		// mHandler so that the view work runs on the handler's thread.
		if(mark.equals(REQUEST_GET_DOCTOR_BANK)){
			mHandler.obtainMessage(MSG_GET_DOCTOR_BANK_SUCCESS, result).sendToTarget();
		}else if(mark.equals(REQUEST_POST_DOCTOR_BANK)){
			mHandler.obtainMessage(MSG_POST_DOCTOR_BANK_SUCCESS, result).sendToTarget();
		}		
	}
	@Override
	public void RequestError(Object mark, int errorCode, String message) {
		// Both request kinds share one error message, which falls back to the cache. A failed save
		// first puts back the record that was cached before onClick posted.
		if(mark.equals(REQUEST_GET_DOCTOR_BANK)){
			mHandler.obtainMessage(MSG_CHECK_NETWORK).sendToTarget();
		}		
		else if(mark.equals(REQUEST_POST_DOCTOR_BANK)){
			LoginUtil.saveEnuoDoctorBankInfo(DoctorbankActivity.this, mPrevBankInfo);
			mHandler.obtainMessage(MSG_CHECK_NETWORK).sendToTarget();
		}	
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_GET_DOCTOR_BANK_SUCCESS:
				hideProgressDialog(false, false);
				// The fetch reply is cast straight to EnuoDoctorBankInfo. Only a complete record
				// replaces the cache, so a partial reply never overwrites the cached data.
				EnuoDoctorBankInfo enuoDoctorBankInfo = (EnuoDoctorBankInfo)msg.obj;				
				if(isBankInfoComplete(enuoDoctorBankInfo)){
					setEnuoDoctorBankInfo(enuoDoctorBankInfo, R.string.doctor_bank_activity_modify_btn, 
							R.string.doctor_bank_activity_content_text);
					// 保存到缓存	
					LoginUtil.saveEnuoDoctorBankInfo(DoctorbankActivity.this, enuoDoctorBankInfo);
				}else {
					// 数据不完整, 从缓存获取数据
					setDoctorBankInfoByCache();
				}
				break;
			// Shared by fetch and save errors. In both cases the boxes are reset from the cache,
			// which after a failed save already holds mPrevBankInfo again.
			case MSG_CHECK_NETWORK:
				hideProgressDialog(false, true);
				setDoctorBankInfoByCache();
				break;

				/////////////////////  保存 银行信息
			case MSG_POST_DOCTOR_BANK_SUCCESS:
				hideProgressDialog(false, false);
				JsonResult jsonResult = (JsonResult)msg.obj;
				// Only code 1 counts as success. On a null result or any other code, the button
				// label stays as it was, and the cache gets back the record it held before posting.
				if(null == jsonResult || jsonResult.code != JsonResult.CODE_SUCCESS){
					LoginUtil.saveEnuoDoctorBankInfo(DoctorbankActivity.this, mPrevBankInfo);
					UIHelper.showToast(DoctorbankActivity.this, R.string.doctor_bank_activity_save_bank_info_fail, Gravity.BOTTOM);
					return;
				}
				
				// After a successful post the button shows the modify label. For example, a first
				// save labelled 保存 posts doctorFlag 0; if the new label reads 修改, the next click
				// posts 1.
				mDoctorBankSaveBtn.setText(R.string.doctor_bank_activity_modify_btn);
				EnuoDoctorBankInfo enuoDoctorBankInfo1 = new EnuoDoctorBankInfo();
				// The cached copy is read from the boxes as they stand when the reply is handled,
				// without the trim applied to the posted values.
				enuoDoctorBankInfo1.doctorCard = mDotorBankCardET.getText().toString();
				enuoDoctorBankInfo1.doctorName = mDoctorBankNameET.getText().toString();
				enuoDoctorBankInfo1.doctorBank = mDoctorBankET.getText().toString();		
				LoginUtil.saveEnuoDoctorBankInfo(DoctorbankActivity.this, enuoDoctorBankInfo1);
				UIHelper.showToast(DoctorbankActivity.this, R.string.doctor_bank_activity_save_bank_info_success, Gravity.BOTTOM);				
				break;
			default:
				break;
			}
		}
	};
	
	private class MyOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.doctor_bank_activity_layout_save_button:
				
				// The button's label is the only input that decides doctorFlag below.
				String content = mDoctorBankSaveBtn.getText().toString();
				String DoctorBankCard = mDotorBankCardET.getText().toString().trim();
				String DoctorBankName = mDoctorBankNameET.getText().toString().trim();
				String DoctorBank = mDoctorBankET.getText().toString().trim();
				// The fields are checked in the order card, holder, bank. The first empty one
				// shows its own toast and stops the save before anything is cached or sent.
				if(StringUtilBase.stringIsEmpty(DoctorBankCard)){
					UIHelper.showToast(DoctorbankActivity.this, R.string.doctor_bank_activity_input_bank_card, Gravity.BOTTOM);
					break;
				}
				if(StringUtilBase.stringIsEmpty(DoctorBankName)){
					UIHelper.showToast(DoctorbankActivity.this, R.string.doctor_bank_activity_input_bank_name, Gravity.BOTTOM);
					break;
				}
				if(StringUtilBase.stringIsEmpty(DoctorBank)){
					UIHelper.showToast(DoctorbankActivity.this, R.string.doctor_bank_activity_input_bank, Gravity.BOTTOM);
					break;
				}
				
				JSONObject postObject = new JSONObject();				
				try {
					postObject.put("doctorId", LoginUtil.getLoginDoctorId(DoctorbankActivity.this));
					// A label that matches neither string puts no doctorFlag key into the request
					// body.
					if(content.equals("保存")){
						postObject.put("doctorFlag", FLAG_REQUEST_DOCTOR_BANK_SAVE);
					}else if(content.equals("修改")){
						postObject.put("doctorFlag", FLAG_REQUEST_DOCTOR_BANK_MODIFY);
					}
					
					postObject.put("doctorBankCard", DoctorBankCard);
					postObject.put("doctorBankName", DoctorBankName);
					postObject.put("doctorBank", DoctorBank);
				} catch (JSONException e1) {					
					e1.printStackTrace();
				}
				
				// The cache is written before the server answers; the previous record is kept so a
				// failed save can put it back.
				mPrevBankInfo = LoginUtil.getEnuoDoctorBankInfo(DoctorbankActivity.this);
				// The record cached here holds the trimmed values exactly as they are posted.
				EnuoDoctorBankInfo enuoDoctorBankInfo2 = new EnuoDoctorBankInfo();
				enuoDoctorBankInfo2.doctorCard = DoctorBankCard;
				enuoDoctorBankInfo2.doctorName = DoctorBankName;
				enuoDoctorBankInfo2.doctorBank = DoctorBank;				
				LoginUtil.saveEnuoDoctorBankInfo(DoctorbankActivity.this, 
						enuoDoctorBankInfo2);
				
				showProgressDialog(false);
				// The body is the JSON text. REQUEST_POST_DOCTOR_BANK sends the reply to the save
				// branches of RequestComplete and RequestError.
				WebApi.postDataReturnJson(Setting.postDoctorBankUrl(), 
						postObject.toString(), DoctorbankActivity.this, 
						REQUEST_POST_DOCTOR_BANK);
				
				break;
				
			default:
				break;
			}
		}
		
	}
}
