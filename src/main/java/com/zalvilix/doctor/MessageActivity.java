/*
 * Shows the activity_message layout under a topbar with a back button. The topbar's left button
 * and the system back key both close the screen with the same left-right slide animation.
 */
package com.zalvilix.doctor;

import android.os.Bundle;

import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.widget.CustomTopBar;

public class MessageActivity extends BaseActivity implements
		CustomTopBar.OnTopbarLeftButtonListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		init();
	}

	private void init() {
		// The topbar's color, title and back icon are set in code, and this activity receives its
		// left-button callback.
		CustomTopBar topbar = (CustomTopBar) findViewById(R.id.topBar);
		topbar.setTopbarBackground(R.color.color_topbar);
		topbar.setTopbarTitle(R.string.message_activity_top_bar_title);
		topbar.setLeftButton(R.drawable.back_selector);
		topbar.setOnTopbarLeftButtonListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
				com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
				com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
}
