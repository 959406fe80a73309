/*
 * Shows one message's detail page in a WebView. initView configures the topbar and WebView
 * settings once, and onResume reads "mesId" from the launching intent and loads the matching URL
 * each time the screen resumes. Both back paths close with a slide animation.
 */
package com.zalvilix.doctor;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zalvilix.doctor.core.Setting;
import com.zalvilix.doctor.widget.TopBar;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.BaseActivity;

import java.util.Locale;

public class MessageDetailActivity extends BaseActivity implements
		TopBar.OnTopbarLeftButtonListener {
	private WebView mWebView;
	/**
	 * A format template whose %d is filled with the message id in onResume.
	 */
	private String mMessageUrl = Setting.JEECG_BASE_URL + "jeecgnormal/dBDoctorDoctGroupMessageController.do?MessageDetail&id=%d";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		initView();
	}

	private void initView() {
		TopBar topbar = (TopBar) findViewById(R.id.message_detail_topbar);
		topbar.setTopbarTitle("消息内容");
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setLeftButton(R.drawable.back_selector);

		mWebView = (WebView) findViewById(R.id.message_detail_webview);
		WebSettings webSettings = mWebView.getSettings();
		// DOM storage and the database are on, while the app cache is off and LOAD_NO_CACHE skips
		// the HTTP cache, so each load fetches fresh content.
		webSettings.setDomStorageEnabled(true);
		webSettings.setAppCacheEnabled(false);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setDatabaseEnabled(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		Bundle bundle = getIntent().getExtras();
		// If the intent has no extras, or no "mesId" key, the id stays 0 and the URL ends in
		// "id=0".
		int mesId = 0;
		if (bundle != null) {
			mesId = bundle.getInt("mesId");
		}
		// A fixed locale keeps the digits independent of the device locale; for example, id 42
		// gives "...MessageDetail&id=42".
		String mesUrl = String.format(Locale.CHINA, mMessageUrl, mesId);
		// Loads again on every resume, not just on creation.
		mWebView.loadUrl(mesUrl);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.finish();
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
