/*
 * Shows an about screen whose text is the app's version name, formatted through the
 * about_version_text string resource and followed by the current environment name from AppManager.
 * Pressing back closes the screen with a slide animation.
 */
package com.zalvilix.doctor;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.AppManager;

public class AboutActivity extends BaseActivity{

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		init();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
	
	private void init(){
		TextView versionTextView=(TextView) findViewById(R.id.versionTextView);
		try {
			String packageName = getPackageName(); 
			//获取版本号
            String version = getPackageManager().getPackageInfo(packageName, 0).versionName; 
            
            // The version name fills the format placeholder. The environment label is then
            // appended after the formatted text, not placed inside it.
            String resultStr = String.format(getResources().getString(R.string.about_version_text),version) ;
            resultStr += AppManager.getCurrentEnvironment();
            versionTextView.setText(resultStr);
            
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the text view keeps its layout text.
			e.printStackTrace();
		}
		
		isIntranet();
	}
	
	private void isIntranet() {
	}
	
	@Override
	public void onBackPressed() {
		finishActivityAnim(R.anim.lib_push_left_right_in, R.anim.lib_push_left_right_out);
	}
	
	 
}
