/*
 * Shows the doctor's bank card, or an entry for adding one. The card number comes from the
 * "cardNum" intent extra, which is read again on every resume. When there is no number, tapping
 * the card row asks for the login password and then opens AddBankCardDetailActivity for a result
 * under request code 101. The returned "num" is written back into the current intent, so later
 * resumes keep showing it. When a card is already present, the tap opens
 * ModificationBankCardActivity instead.
 */
package com.zalvilix.doctor;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalvilix.doctor.utils.AppConfig;
import com.zalvilix.doctor.widget.DoctorDialog;
import com.zalvilix.doctor.widget.TopBar;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.utils.StringEncode;
import com.zalvilix.lib.utils.StringUtilBase;

public class AddBankCardActivity extends BaseActivity implements View.OnClickListener,TopBar.OnTopbarLeftButtonListener{
	private String cardNum;
	private TextView tvTittle;
	private TextView tvNumber;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_add_bank_card);
		initView();
	}
	private void initView(){
		TopBar topbar = (TopBar)findViewById(R.id.add_card_topbar);
        topbar.setTopbarTitle("银行卡");
        topbar.setLeftButton(R.drawable.back_selector);
        topbar.setOnTopbarLeftButtonListener(this);
        
        findViewById(R.id.add_card_layout).setOnClickListener(this);
        tvTittle = (TextView) findViewById(R.id.card_tittle);
        tvNumber = (TextView) findViewById(R.id.card_number);
        
        
		
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets onResume read the cardNum of the newest launch instead
		// of the first one.
		setIntent(intent);
		
	}
	@Override
	public void onResume(){
		super.onResume();
		// cardNum also decides what onClick does: empty means add mode, and any other value means
		// modify mode.
		cardNum = getIntent().getStringExtra("cardNum");
		if(!StringUtilBase.stringIsEmpty(cardNum)){
			tvTittle.setText("我的银行卡");
			tvNumber.setText(showBankCard(cardNum));
			tvNumber.setVisibility(View.VISIBLE);
			findViewById(R.id.add_image).setVisibility(View.GONE);
		}
	}
	@Override
	public void onTopbarLeftButtonSelected() {
		finishActivityAnim(R.anim.lib_push_left_right_in, R.anim.lib_push_left_right_out);
	}
	
 

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.add_card_layout:
			if(StringUtilBase.stringIsEmpty(cardNum)){
				final DoctorDialog.Builder builder=new DoctorDialog.Builder(this);	
				builder.setTitle("添加银行卡");
				builder.setKey(DoctorDialog.Builder.KEY_PASSWORD);
				builder.setMessage("您需要输入登录密码才能添加银行卡");
				builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String mm1 = builder.getmessageOne();
						if(!StringUtilBase.stringIsEmpty(mm1)){
							// The entered text is compared with the stored appLoginPassword after
							// StringEncode.decrypt. The dialog is dismissed here only on a match;
							// a mismatch just shows a toast.
							String pwd = AppConfig.getConfigString("appLoginPassword", "");
							if(!StringEncode.decrypt(pwd).equals(mm1)){
								UIHelper.showToast(AddBankCardActivity.this, "您输入的登录密码不正确", Gravity.CENTER);
							}else{
								dialog.dismiss();
								Intent intent = new Intent(AddBankCardActivity.this, AddBankCardDetailActivity.class);
								// Request code 101 must match the check in onActivityResult.
								startActivityForResult(intent, 101);
							}
						}else{
							UIHelper.showToast(AddBankCardActivity.this, "请输入密码", Gravity.CENTER);
						}
						
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}else{
				Intent intent = new Intent(AddBankCardActivity.this, ModificationBankCardActivity.class);
				startActivity(intent);
			}
			
			break;
		default:
			break;
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			if(requestCode==101){
				cardNum = data.getStringExtra("num");
				// Putting the number into the activity's own intent keeps it for the next
				// onResume, which reads the extra again.
				getIntent().putExtra("cardNum", cardNum);
				tvTittle.setText("我的银行卡");
				tvNumber.setText(showBankCard(cardNum));
				tvNumber.setVisibility(View.VISIBLE);
				findViewById(R.id.add_image).setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Masks a card number but keeps its length: the first three and last four characters stay, and
	 * each character between them becomes a star. For "6222021234567890" (16 characters) the
	 * result is "622", then nine stars, then "7890". Numbers of seven characters or fewer are
	 * returned unchanged.
	 */
	private String showBankCard(String cardNum){
		String card = "";
		if (cardNum.length() > 7) {
			String cardBefore = cardNum.substring(0,3);
			String star = "";
			for(int i = 0;i < cardNum.length()-7;i++){
				star += "*";
			}
			String cardAfter = cardNum.substring(cardNum.length()-4);
			card = cardBefore + star + cardAfter;
		}else{
			card = cardNum;
		}
		return card;
	}

}
