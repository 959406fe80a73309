/*
 * Account tab of the index screen. It inflates its layout, then, once the hosting activity exists,
 * sets the top bar title and makes six rows open their own screens. Every row click goes to
 * onClick, which maps the clicked view's id to one activity and starts it with a plain intent.
 */
package com.zalvilix.doctor.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvilix.doctor.MyAboutActivity;
import com.zalvilix.doctor.MyAccountActivty;
import com.zalvilix.doctor.MyEvaluateActivity;
import com.zalvilix.doctor.MyFeedBackActivity;
import com.zalvilix.doctor.MyMessageActivity;
import com.zalvilix.doctor.MySettingActivity;
import com.zalvilix.doctor.widget.TopBar;
import com.zalvilix.doctor_yuanwai.R;

public class IndexFragmentAccount extends Fragment implements
		View.OnClickListener {
	
	private LayoutInflater inflater;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.index_fragment_account, container, false);
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// initView runs here and not in onCreateView because it finds the top bar and rows through
		// getActivity(). That lookup only reaches them once the fragment's view is part of the
		// activity's hierarchy.
		initView();
	}
	
	private void initView() {
		TopBar topbar = (TopBar) getActivity().findViewById(R.id.account_index_fragment_topbar);
		topbar.setTopbarTitle("账户设置");
		// All six rows share this fragment as listener, and onClick tells them apart by id.
		getActivity().findViewById(R.id.my_account_layout).setOnClickListener(this);
		getActivity().findViewById(R.id.my_message_layout).setOnClickListener(this);
		getActivity().findViewById(R.id.evaluate_me_layout).setOnClickListener(this);
		getActivity().findViewById(R.id.my_setting_layout).setOnClickListener(this);
		getActivity().findViewById(R.id.feedback_to_me_layout).setOnClickListener(this);
		getActivity().findViewById(R.id.about_doctor_layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each case starts one activity and does nothing else. A view with any other id does
		// nothing, since there is no default case.
		switch (v.getId()) {
		//我的账户
		case R.id.my_account_layout :
			Intent intent = new Intent(getActivity(), MyAccountActivty.class);
			startActivity(intent);
			break;
		//我的消息
		case R.id.my_message_layout :
			Intent intent2 = new Intent(getActivity(), MyMessageActivity.class);
			startActivity(intent2);
			break;
		//评价我的
		case R.id.evaluate_me_layout :
			Intent intent3 = new Intent(getActivity(), MyEvaluateActivity.class);
			startActivity(intent3);
			break;
		//我的设置
		case R.id.my_setting_layout :
			Intent intent4 = new Intent(getActivity(), MySettingActivity.class);
			startActivity(intent4);
			break;
		//意见反馈
		case R.id.feedback_to_me_layout :
			Intent intent5 = new Intent(getActivity(), MyFeedBackActivity.class);
			startActivity(intent5);
			break;
		//关于医境
		case R.id.about_doctor_layout :
			Intent intent6 = new Intent(getActivity(), MyAboutActivity.class);
			startActivity(intent6);
			break;
		}
		
	}
}
