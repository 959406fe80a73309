/*
 * Shows an invite page with two buttons aimed at patients and two aimed at doctors, under a top
 * bar whose back button closes the page with the same slide animation as the system back key. The
 * content width is recomputed on creation and on every configuration change. Button taps go
 * through one click handler that either opens DoctorCodeActivity with an "attention" mode or opens
 * a share dialog whose link carries the logged-in doctor's id.
 */
package com.zalvilix.doctor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalvilix.doctor.utils.LoginUtil;
import com.zalvilix.doctor.utils.SdLocal;
import com.zalvilix.doctor.utils.Utils;
import com.zalvilix.doctor.widget.TopBar;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.BaseFragmentActivity;
import com.zalvilix.lib.utils.UtilityBase;

/**
 * 说明：邀请注册页面，可以
 *  	患者扫码购买服务
 *  	向患者分享服务
 *  	医生扫码注册
 *  	向医生分享注册
 */
public class InviteRegisterActivity extends BaseFragmentActivity implements
		TopBar.OnTopbarLeftButtonListener{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_register_activity);
		setLoginWidth();
		init();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setLoginWidth();
	}
	
	/** 动态设置页面宽度 */
	private void setLoginWidth(){
		// Taking min and max makes the result independent of which side the display reports as its
		// width. Portrait uses the full short side and landscape 70% of the long side; on a
		// 1080×1920 screen, portrait gives 1080 and landscape 1344.
		Display display = getWindowManager().getDefaultDisplay(); 
		int width = display.getWidth();//获取屏幕宽度
		int height = display.getHeight();//获取屏幕高度
		LinearLayout ContentLayout = (LinearLayout) findViewById(R.id.invite_register_content_layout);
		LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) ContentLayout.getLayoutParams();
		if(UtilityBase.isScreenOriatationPortrait(this)){//竖屏
			mParams.width = (int) (Math.min(width, height) * 1.0F);
		}else{//横屏
			mParams.width = (int) (Math.max(width, height) * 0.7F);
		}
		ContentLayout.setLayoutParams(mParams);
	}
	
	private void init() {
		TopBar topbar = (TopBar) findViewById(R.id.invite_register_topbar);
		topbar.setTopbarTitle(R.string.invite_register_activity_layout_title);
		topbar.setLeftButton(R.drawable.back_selector);
		topbar.setOnTopbarLeftButtonListener(this);
		
		Button patient_scan_buy = (Button)findViewById(R.id.patient_scan_buy);
		Button send_service_to_patient = (Button)findViewById(R.id.send_service_to_patient);
		Button doctor_scan_register = (Button)findViewById(R.id.doctor_scan_register);
		Button send_enuo_to_doctor = (Button)findViewById(R.id.send_enuo_to_doctor);
		// Each button gets its own listener instance, but all of them share one onClick that
		// dispatches by view id.
		patient_scan_buy.setOnClickListener(new MyViewOnClickListener());
		send_service_to_patient.setOnClickListener(new MyViewOnClickListener());
		doctor_scan_register.setOnClickListener(new MyViewOnClickListener());
		send_enuo_to_doctor.setOnClickListener(new MyViewOnClickListener());
		
	}
	
	private class MyViewOnClickListener implements View.OnClickListener{

		@SuppressLint("CutPasteId")
		@Override
		public void onClick(View v) {
			// The two scan buttons differ only in the "attention" extra: 1 for the patient
			// purchase button and 2 for the doctor registration button.
			int rid = v.getId();
			switch (rid) {
			case R.id.patient_scan_buy:{
					Intent intent_patient_scan_buy = new Intent(
							InviteRegisterActivity.this,
							DoctorCodeActivity.class);
					intent_patient_scan_buy.putExtra("attention", 1);
					startActivityAnim(intent_patient_scan_buy,com.zalvilix.lib.R.anim.lib_push_left_right_in,com.zalvilix.lib.R.anim.lib_push_left_right_out);
				}
				break;
			case R.id.send_service_to_patient:{
					// The share dialog gets a dialog title, share title, text, a local icon path
					// and a link. The link's doctid parameter comes from
					// LoginUtil.getLoginDoctorId, so it changes with whichever doctor is logged
					// in.
					String ShareIconPath = SdLocal.getShareUserIconPath();
					String title = getResources().getString(R.string.invite_register_share_title);
					String info = getResources().getString(R.string.invite_register_share_info);
					String shareTitle = getResources().getString(R.string.share_to_patient_title);
					Utils.showShareDialog(InviteRegisterActivity.this, shareTitle, title, info, null,
							ShareIconPath, "http://m.clinic-share.example/index.php?action=patregister&method=doctservice"+"&doctid="+LoginUtil.getLoginDoctorId(InviteRegisterActivity.this));
				}
				break;
			case R.id.doctor_scan_register:{
					Intent intent_doctor_register = new Intent(
							InviteRegisterActivity.this,
							DoctorCodeActivity.class);
					intent_doctor_register.putExtra("attention", 2);
					startActivityAnim(intent_doctor_register,com.zalvilix.lib.R.anim.lib_push_left_right_in,com.zalvilix.lib.R.anim.lib_push_left_right_out);
				}
				break;
			case R.id.send_enuo_to_doctor:{
					String ShareDoctorIconPath = SdLocal.getShareDoctorIconPath();
					String title = getResources().getString(R.string.invite_register_share_title2);
					String info = getResources().getString(R.string.invite_register_share_info2);
					String shareTitle = getResources().getString(R.string.share_to_doctor_title);
					Utils.showShareDialog(InviteRegisterActivity.this, shareTitle, title, info, null,
							ShareDoctorIconPath, "http://m.clinic-share.example/index.php?action=docregister"+"&doctid="+LoginUtil.getLoginDoctorId(InviteRegisterActivity.this));
				}
				break;
			}
		}
	}
	
	@Override
	public void onTopbarLeftButtonSelected() {
		// Uses the same animation pair as onBackPressed, so both ways of leaving look alike.
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
	
	
	@Override
	public void onBackPressed() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
	
	
}
