/*
 * For any broadcast delivered to it, logs a line, starts AppService, then asks the package manager
 * for the launch intent of the com.zalvilix.doctor_yuanwai package and starts that activity.
 */
package com.zalvilix.doctor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvilix.doctor.service.AppService;
import com.zalvilix.lib.utils.LogUtilBase;

/**
 * 获取开机广播，并自动启动应用和service
 * 
 */
public class BootBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtilBase.LogD(null, "开机自动服务自动启动.....");
		// 启动服务和应用
		Intent service = new Intent(context, AppService.class);
		context.startService(service);
		Intent autoIntent = context.getPackageManager()
				.getLaunchIntentForPackage("com.zalvilix.doctor_yuanwai");
		context.startActivity(autoIntent);
	}

}
