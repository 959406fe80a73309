/*
 * Splash screen that fades its layout in and then routes the user once the fade ends. First use or
 * a database upgrade leads to EnterHelpActivity. Otherwise a logged-in session goes to
 * IndexActivity and any other case goes to LoginActivity. The splash always finishes afterward.
 */
package com.zalvilix.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.zalvilix.doctor.utils.AppConfig;
import com.zalvilix.doctor.utils.DBHelper;
import com.zalvilix.doctor.utils.LoginUtil;
import com.zalvilix.doctor.utils.Utils;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.BaseActivity;

public class AppStartActivity extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		View view = View.inflate(this, R.layout.appstart, null);
		setContentView(view);
		
		startAnim(view);
	}
	
	/**
	 * Left empty, so back presses are ignored while the splash is showing.
	 */
	@Override
	public void onBackPressed() {
		
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
	/**
	 * 渐变展示启动屏
	 * 
	 * @param view
	 */
	private void startAnim(View view) {
		// Alpha rises from 0.3 to 1.0 over 2000 ms, and routing starts only in onAnimationEnd.
		AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
		aa.setDuration(2000);
		view.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				init();
			}
		});
	}

	private void init() {
		// The database check runs first, before DBHelper.mIsUpgrade is read.
		DBHelper.checkDatabase(this);
		boolean isFirstUser = AppConfig.getConfigBoolean("appFirstUse",true);
		Intent mainIntent = null;
		boolean isFinish = false;//是否执行finish
		if(isFirstUser || DBHelper.mIsUpgrade){
			if(isFirstUser){
				//如果是第一次使用，清除文件
				Utils.cleanAllFile();
			}
			if(DBHelper.mIsUpgrade){
				// Clearing the flag means an upgrade shows the help screen once, not on every
				// later start in this process.
				DBHelper.mIsUpgrade = false;
			}
			mainIntent = new Intent();
			mainIntent.setClass(this, EnterHelpActivity.class);
			mainIntent.putExtra("first_enter",true);
		}else{
			if(LoginUtil.checkIsLogin(this)){
				mainIntent = new Intent();
				mainIntent.setClass(this, IndexActivity.class);
			}else{
				mainIntent = new Intent();
				mainIntent.setClass(this, LoginActivity.class);
			}
		}
		if(mainIntent!=null){
			startActivity(mainIntent);
		}
		// isFinish is never set to true here, so the splash always closes with the slide
		// animation.
		if(!isFinish){
			finishActivityAnim(R.anim.lib_push_left_right_in, R.anim.lib_push_left_right_out);
		}
	}
}
