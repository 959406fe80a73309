/*
 * Sets up the application process. On creation it initializes the shared chat SDK helper, prepares
 * a PendingIntent that opens AppStartActivity, installs a default uncaught-exception handler and
 * starts AppService. After any uncaught exception, the handler schedules that intent to fire about
 * one second later and kills the process, so the app relaunches at its start screen.
 */
package com.zalvilix.doctor.application;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zalvilix.doctor.AppStartActivity;
import com.zalvilix.doctor.hx.help.DemoHXSDKHelper;
import com.zalvilix.doctor.service.AppService;
import com.zalvilix.lib.application.BaseApplication;

public class MyApplication extends BaseApplication {
	
	public static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();

	@Override
	public void onCreate() {
		super.onCreate();
		// 初始化
		hxSDKHelper.onInit(this);// 环信聊天
		
		Intent intent = new Intent(getApplicationContext(),
				AppStartActivity.class);
		// Built before the handler is registered, because the handler sends this intent.
		mRestartIntent = PendingIntent.getActivity(getApplicationContext(), 0,
				intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		Thread.setDefaultUncaughtExceptionHandler(restartHandler); // register
		AppService.startAppService(this);
	}

	// 程序异常退出时，执行restart操作
	private PendingIntent mRestartIntent;
	public Thread.UncaughtExceptionHandler restartHandler = new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
					mRestartIntent); // 1秒钟后重启应用
			// 结束应用程序
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	};
}
