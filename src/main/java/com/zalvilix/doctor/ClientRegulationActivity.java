/*
 * Shows the clinic rules layout under a white top bar titled 诊所规则; tapping its back button closes
 * the screen with the library's left-right push animations.
 */
package com.zalvilix.doctor;

import android.os.Bundle;

import com.zalvilix.doctor.widget.TopBar;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.BaseActivity;

/**
 * 诊所规则界面
 * 
 */
public class ClientRegulationActivity extends BaseActivity implements TopBar.OnTopbarLeftButtonListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_client_regulation);
		TopBar topbar = (TopBar)findViewById(R.id.client_regulation_topbar);
		topbar.setTopbarTitle("诊所规则");
		topbar.setTopbarBackground(com.zalvilix.lib.R.color.color_white);
		// The activity listens to its own top bar, so the back icon calls
		// onTopbarLeftButtonSelected.
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setLeftButton(R.drawable.back_selector);
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
}
