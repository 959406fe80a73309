/*
 * Shows the doctor-version protocol screen. It sets up a top bar with a back button, a label
 * reading "更新于" followed by a date, and a WebView that loads the bundled protocol.html asset with
 * JavaScript turned off. Both the top-bar back button and the system back key close the screen
 * with the same slide animation.
 */
package com.zalvilix.doctor;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalvilix.doctor.widget.TopBar;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.BaseFragmentActivity;
import com.zalvilix.lib.utils.DateUtilBase;

import java.util.Date;

/**
 * 医生版协议Activity
 * 
 */
public class DoctorProtocolActivity extends BaseFragmentActivity 
implements TopBar.OnTopbarLeftButtonListener{

    @Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_protocol_activity);
		init();
	}

    private void init()
    {
    	TopBar topbar = (TopBar) this.findViewById(R.id.protocol_topbar);
    	topbar.setTopbarTitle(R.string.doctor_protocol_activity_layout_tilte);
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setLeftButton(R.drawable.back_selector);
        
		TextView protocolTv = (TextView)findViewById(R.id.protocol_textview);
		// The date is the device's current date at the time the screen opens, formatted as
		// yyyy/MM/dd, so it changes from day to day rather than staying fixed.
		protocolTv.setText("更新于" + DateUtilBase.stringFromDate(new Date(), "yyyy/MM/dd"));
		
		WebView thisWeb = (WebView) findViewById(R.id.protocol_webview);
		thisWeb.getSettings().setJavaScriptEnabled(false);//本地文章不需要javascript
		thisWeb.loadUrl("file:///android_asset/protocol.html");
    }
	
	@Override
	public void onTopbarLeftButtonSelected() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
				com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
	
	@Override
	public void onBackPressed() {
		// Uses the same slide-out animation as the top-bar back button, so both ways of leaving
		// the screen look alike.
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
				com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

}
