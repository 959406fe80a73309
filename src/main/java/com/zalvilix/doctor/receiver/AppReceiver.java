/*
 * Shows the check_network string as a toast at the bottom of the screen when a broadcast with the
 * check_network action arrives; broadcasts with any other action are ignored.
 */
package com.zalvilix.doctor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;

import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.config.UIHelper;

/**
 * 功能说明：app内部广播接收器类
 * 
 */
public class AppReceiver extends BroadcastReceiver {
	public static final String ACTION_CHECK_NETWORK = "check_network";//网络未开启

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(ACTION_CHECK_NETWORK)) {//网络未开启
			UIHelper.showToast(context, R.string.check_network,
					Gravity.BOTTOM);
		}
	}
}
