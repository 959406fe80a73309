/*
 * Lets the doctor enter or edit a bank card number, holder name and bank, and posts them to the
 * bank endpoint. saveBankInfo checks the three fields and sends JSON through WebApi, with this
 * activity as the AsyncRequest callback. The callbacks pass each outcome to mHandler, which
 * updates the UI. After a successful save the values are stored through LoginUtil, and the card
 * number goes back to AddBankCardActivity either as a new launch or as an activity result.
 */
package com.zalvilix.doctor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.zalvilix.doctor.core.Setting;
import com.zalvilix.doctor.core.WebApi;
import com.zalvilix.doctor.data.net.EnuoDoctor;
import com.zalvilix.doctor.data.net.EnuoDoctorBankInfo;
import com.zalvilix.doctor.data.net.JsonResult;
import com.zalvilix.doctor.utils.LoginUtil;
import com.zalvilix.doctor.widget.TopBar;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.StringUtilBase;

import org.json.JSONException;
import org.json.JSONObject;

public class AddBankCardDetailActivity extends BaseActivity implements View.OnClickListener,TopBar.OnTopbarLeftButtonListener,AsyncRequest{

	private EditText numET,nameET,bankET;	
	/**
	 * Tag sent with the request and checked in both callbacks to pick out this screen's request.
	 */
	private static final String REQUEST_POST_DOCTOR_BANK = "request_post_doctor_bank";
	/**
	 * Sent as doctorFlag in the save request body.
	 */
	private static final int FLAG_REQUEST_DOCTOR_BANK_SAVE = 0;
	private final static int MSG_POST_DOCTOR_BANK_SUCCESS = 200;
    private static final int MSG_CHECK_NETWORK = 102;	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_bank_card_detail);
		initView();
	}
	private void initView(){
		Bundle bundle = getIntent().getExtras();
		// Stays empty when the intent carries no extras, which selects the add title.
		String flag = ""; 
		if(bundle!=null){
			flag = bundle.getString("flag");
		}
		TopBar topbar = (TopBar)findViewById(R.id.add_card_detail_topbar);
        topbar.setLeftButton(R.drawable.back_selector);
        topbar.setOnTopbarLeftButtonListener(this);
        
        numET = (EditText)findViewById(R.id.card_number_detail);
        nameET = (EditText)findViewById(R.id.card_name);
        bankET = (EditText)findViewById(R.id.card_bank_name);
        
        // In modify mode the fields are filled from the bank info stored by LoginUtil. This is the
        // same record that is written after a successful save.
        if(flag.equals("modify_bank_card")){
        	topbar.setTopbarTitle("修改银行卡");
			EnuoDoctorBankInfo bankInfo = LoginUtil.getEnuoDoctorBankInfo(AddBankCardDetailActivity.this);
			numET.setText(bankInfo.doctorCard);
			nameET.setText(bankInfo.doctorName);
			bankET.setText(bankInfo.doctorBank);
			numET.requestFocus();
        }else{
        
        topbar.setTopbarTitle("添加银行卡");
        }
        
        findViewById(R.id.save_card_info).setOnClickListener(this);
		
	}
	
	
 

	@Override
	public void onTopbarLeftButtonSelected() {
		finishActivityAnim(R.anim.lib_push_left_right_in, R.anim.lib_push_left_right_out);
	}
	
 

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.save_card_info:
			saveBankInfo();
			break;
		default:
			break;
		}
	}
	
	/** 保存银行卡信息  **/
	private void saveBankInfo() {
			String doctorBankCard = numET.getText().toString().trim();
			String doctorBankName = nameET.getText().toString().trim();
			String doctorBank = bankET.getText().toString().trim();
			
			// Fields are checked in the order card, name, bank, and only the first empty one is
			// reported.
			if (StringUtilBase.stringIsEmpty(doctorBankCard)) {
				UIHelper.showToast(AddBankCardDetailActivity.this, R.string.doctor_bank_activity_input_bank_card,Gravity.BOTTOM);
			} else if (StringUtilBase.stringIsEmpty(doctorBankName)){
				UIHelper.showToast(AddBankCardDetailActivity.this, R.string.doctor_bank_activity_input_bank_name,Gravity.BOTTOM);
			}else if(StringUtilBase.stringIsEmpty(doctorBank)){
				UIHelper.showToast(AddBankCardDetailActivity.this, R.string.doctor_bank_activity_input_bank,Gravity.BOTTOM);
			}else {
				EnuoDoctor doctor = LoginUtil.getEnuoDoctor(AddBankCardDetailActivity.this);
				// The holder name must exactly equal the logged-in doctor's name, compared after
				// the input is trimmed. Otherwise nothing is sent.
				if(!doctorBankName.equals(doctor.name)){
					UIHelper.showToast(this, "开户人姓名需与医生姓名一致", Gravity.BOTTOM);
					return;
				}
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("doctorId", LoginUtil.getLoginDoctorId(AddBankCardDetailActivity.this));
					jsonObject.put("doctorFlag", FLAG_REQUEST_DOCTOR_BANK_SAVE);
					jsonObject.put("doctorBankCard", doctorBankCard);
					jsonObject.put("doctorBankName", doctorBankName);
					jsonObject.put("doctorBank", doctorBank);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The progress dialog opened here is closed in mHandler on both success and
				// network error.
				showProgressDialog(false);
				WebApi.postDataReturnJson(Setting.postDoctorBankUrl(), jsonObject.toString(), this, REQUEST_POST_DOCTOR_BANK);
			}
		}
	
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CHECK_NETWORK:
				hideProgressDialog(false, true);
				break;
			case MSG_POST_DOCTOR_BANK_SUCCESS:
			{
				hideProgressDialog(false, false);
				JsonResult result = (JsonResult) msg.obj;
				// A null result, or any code other than CODE_SUCCESS, shows the failure toast and
				// leaves the screen open for another try.
				if(result!=null&&result.code==JsonResult.CODE_SUCCESS){
					EnuoDoctorBankInfo bankInfo = new EnuoDoctorBankInfo();
					bankInfo.doctorCard = numET.getText().toString();
					bankInfo.doctorName = nameET.getText().toString();
					bankInfo.doctorBank = bankET.getText().toString();
					LoginUtil.saveEnuoDoctorBankInfo(AddBankCardDetailActivity.this, bankInfo);
					UIHelper.showToast(AddBankCardDetailActivity.this, R.string.doctor_bank_activity_save_bank_info_success,Gravity.BOTTOM );
					// A live ModificationBankCardActivity instance selects this branch, which
					// starts AddBankCardActivity with the card as "cardNum" for its onResume to
					// read. Otherwise the card is returned as "num" to the caller's
					// onActivityResult.
					if(ModificationBankCardActivity.getInstance() != null){
						Intent intent = new Intent(AddBankCardDetailActivity.this, AddBankCardActivity.class);
						intent.putExtra("cardNum", bankInfo.doctorCard);
						startActivity(intent);
						finish();
					}else{
					Intent intent = new Intent();
					intent.putExtra("num", bankInfo.doctorCard);
					setResult(RESULT_OK, intent);
					finishActivityAnim(R.anim.lib_push_left_right_in, R.anim.lib_push_left_right_out);
					}
				}else{
					UIHelper.showToast(AddBankCardDetailActivity.this, R.string.doctor_bank_activity_save_bank_info_fail,Gravity.BOTTOM );
				}
			}
				break;
			default:
				break;
			}
		}
		
	};

	@Override
	public void RequestComplete(Object object, Object data) {
		// Only the bank request tag is handled. The data is passed on as the message object, and
		// handleMessage casts it to JsonResult.
		if(object.equals(REQUEST_POST_DOCTOR_BANK)){
			mHandler.obtainMessage(MSG_POST_DOCTOR_BANK_SUCCESS, data).sendToTarget();
		}
	}
	@Override
	public void RequestError(Object object, int errorId, String errorMessage) {
		if(object.equals(REQUEST_POST_DOCTOR_BANK)){
			// Errors only close the progress dialog; errorId and errorMessage are not shown.
			mHandler.obtainMessage(MSG_CHECK_NETWORK).sendToTarget();
		}
	}
	
  

}
