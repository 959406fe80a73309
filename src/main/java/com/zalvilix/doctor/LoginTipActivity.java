/*
 * Lets the user pick one of two entry modes and stores the choice as appLoginTipCurrentType, 0 or
 * 1. It then opens IndexActivity and finishes itself with a slide animation. Both layouts share
 * one listener type that switches on the clicked view's id.
 */
package com.zalvilix.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.zalvilix.doctor.utils.AppConfig;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.BaseActivity;

/**
 * 登陆
 */
public class LoginTipActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_tip);

		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 初始化view视图
	 */
	private void init() {
		LinearLayout neiLayout = (LinearLayout) findViewById(R.id.loginTipZhiBanLayout);
		LinearLayout waiLayout = (LinearLayout) findViewById(R.id.loginTipPrivateLayout);
		
		neiLayout.setOnClickListener(new MyViewOnClickListener());
		waiLayout.setOnClickListener(new MyViewOnClickListener());
	}
	
	/**
	 * 定义一个类，用来监控View、imgview等
	 */
	class MyViewOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int rid = v.getId();
			// The intent is built before the switch, so a click from either registered layout
			// opens IndexActivity.
			Intent intent = new Intent(LoginTipActivity.this, IndexActivity.class);
			switch (rid) {
			case R.id.loginTipZhiBanLayout:
				AppConfig.setConfig("appLoginTipCurrentType", 0);
				break;
			case R.id.loginTipPrivateLayout:
				// The first layout stores 0 and this one stores 1. The value is written before
				// IndexActivity starts.
				AppConfig.setConfig("appLoginTipCurrentType", 1);
				break;
			}
			startActivityAnim(intent, com.zalvilix.lib.R.anim.lib_push_left_right_in,com.zalvilix.lib.R.anim.lib_push_left_right_out);
			// Finishes this screen so that back from the index screen does not return here.
			finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,com.zalvilix.lib.R.anim.lib_push_left_right_out);
		}
	}
}
