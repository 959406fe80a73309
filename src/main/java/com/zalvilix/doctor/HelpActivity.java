/*
 * Customer-service help screen: a top bar with a back button and one row that offers to phone the
 * service line. Tapping the row builds a MyDialog with call and cancel buttons. Call passes the
 * number to Utils.callYNTelephone, and cancel has an empty handler. Back and the top bar's left
 * button both close the screen with the same slide animation.
 */
package com.zalvilix.doctor;

import android.os.Bundle;
import android.view.View;

import com.zalvilix.doctor.utils.Utils;
import com.zalvilix.doctor.widget.TopBar;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.widget.MyDialog;

public class HelpActivity extends BaseActivity implements TopBar.OnTopbarLeftButtonListener{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		initView();
	}
	
	private void initView(){
		TopBar topbar = (TopBar) this.findViewById(R.id.activity_help_topbar);
		topbar.setTopbarTitle("联系客服");
		topbar.setOnTopbarLeftButtonListener(this);// 设置左按钮监听
		topbar.setLeftButton(R.drawable.back_selector);//设置左按钮样式
		
		findViewById(R.id.setting_modyfi_pw_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new dialog is built on each tap. The number in the message and the number
				// dialled are written separately, so both must be changed together.
				MyDialog callServiceDialog = new MyDialog(HelpActivity.this);
				callServiceDialog.setTitle(R.string.dialog_tip)
				.setMessage("呼叫400-555-0100")
				.setIcon(R.drawable.dialog_title_icon)
				.setPositiveButton(R.string.call, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Utils.callYNTelephone(HelpActivity.this, "400-555-0100");
					}
				})
				.setNegativeButton(R.string.cancel,new View.OnClickListener() {
					@Override
					public void onClick(View view) {
					}
				})
				.create(null).show();
			}
		});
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
}
