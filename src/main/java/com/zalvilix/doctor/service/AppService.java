/*
 * Polls the server each minute for new alert items of the logged-in doctor and shows a
 * notification with their count. startYujingListTimer runs requestNewYujingList on a Timer thread;
 * WebApi answers through RequestComplete, which counts items newer than the time stored under
 * appYjingLastTimeDutyPrivate and posts that count to handler to build the notification. The
 * static mInstance, set in onCreate and cleared in onDestroy, tells the static start and stop
 * helpers whether a service is running. onCreate does not start the timer; onDestroy stops it.
 */
package com.zalvilix.doctor.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.zalvilix.doctor.ExpertorActivity;
import com.zalvilix.doctor.PriDoctorActivity;
import com.zalvilix.doctor.core.WebApi;
import com.zalvilix.doctor.data.net.EnuoDoctor;
import com.zalvilix.doctor.data.net.ExpertService;
import com.zalvilix.doctor.utils.AppConfig;
import com.zalvilix.doctor.utils.LoginUtil;
import com.zalvilix.doctor.utils.ShareConfig;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.share.R;
import com.zalvilix.lib.utils.DateUtilBase;
import com.zalvilix.lib.utils.Reachability;
import com.zalvilix.lib.utils.StringUtilBase;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 功能说明：App后台服务
 * 
 */
public class AppService extends Service implements AsyncRequest {

	/**
	 * Set in onCreate and cleared in onDestroy; null means no live service.
	 */
	private static AppService mInstance;

	/**
	 * Tag passed to WebApi and compared in RequestComplete and RequestError to recognise the alert
	 * list reply.
	 */
	private static final String REQUEST_YUJIN_LIST = "request_yujing_list"; // 请求预警列表

	/**
	 * Notification id; reusing it makes each new alert notification replace the previous one.
	 */
	private static final int NOTIFY_ID_YUJIN_LIST = 1000;
	public static final int REQUEST_CODE = 100;

	private static final int NOTIFY_TIME_YUJIN_LIST = 60000;

	private static final int MSG_YUJING_LIST_SUCCESS = 10;

	private Timer mYujingListTimer; // 检测预警推送Timer

	private NotificationManager mNotificationManager; // manager

	private int mType = 0;

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		// Runs on the looper of the thread that built the service, so the notification is posted
		// from there rather than from the Timer thread.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_YUJING_LIST_SUCCESS:
				String title = getString(R.string.app_name);
				Intent openIntent = null;

				// The type saved by getNewYujingDataListSize picks the screen: 0 opens
				// ExpertorActivity, 1 opens PriDoctorActivity.
				int ke_type = AppConfig.getConfigInt(
						"appYjingType", 0);
				if (ke_type == 0)
					openIntent = new Intent(mInstance, ExpertorActivity.class);
				else if (ke_type == 1)
					openIntent = new Intent(mInstance, PriDoctorActivity.class);

				String content = String.format(
						AppService.this.getString(com.zalvilix.doctor_yuanwai.R.string.notification_yujing_new),
						msg.arg1);
				showNotification(com.zalvilix.doctor_yuanwai.R.drawable.icon_notify,NOTIFY_ID_YUJIN_LIST, title, content,
						openIntent);
				break;

			default:
				break;
			}
		}
	};

	// ===========================================================
	// Override Function
	// ===========================================================
	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mInstance = null;
		deleteNotification();
		stopYujingListTimer();
	}

	// ===========================================================
	// Other Function
	// ===========================================================

	public void deleteNotification() {
	}

	/**
	 * 功能说明：获取AppService实例对象
	 * 
	 * @return appservice
	 */
	public static AppService getInstance() {
		return mInstance;
	}

	/**
	 * 功能说明：启动AppService
	 * 
	 */
	public static void startAppService(Context context) {
		// Starts the service only while no instance is alive; stopAppService mirrors this and
		// stops only a live one.
		AppService instance = AppService.getInstance();
		if (instance == null) {
			Intent service = new Intent(context, AppService.class);
			context.startService(service);
		}
	}

	/**
	 * 功能说明：停止AppService
	 * 
	 */
	public static void stopAppService(Context context) {
		AppService instance = AppService.getInstance();
		if (instance != null) {
			Intent service = new Intent(context, AppService.class);
			context.stopService(service);
		}
	}

	/**
	 * 功能说明：检查是私人医生还是值班医生
	 * 
	 * @return
	 */
	private String checkIfRequest() {
		// Maps the doctor's duty and private flags to a type string: both on gives "0,1", only
		// duty gives "0", only private gives "1", neither gives null, which makes
		// requestNewYujingList skip the request.
		String doctorType = null;
		EnuoDoctor doctor = LoginUtil.getEnuoDoctor(mInstance);

		int stateZhiBan = doctor.isServiceDoctorZhiBan;
		int stateSR = doctor.isServiceDoctorPrivate;
		if (stateZhiBan == EnuoDoctor.DOCTOR_ZHIBAN_ON
				&& stateSR == EnuoDoctor.DOCTORE_PRIVATE_ON)
			doctorType = "0,1";
		else {
			if (stateZhiBan == EnuoDoctor.DOCTOR_ZHIBAN_ON)
				doctorType = "0";
			if (stateSR == EnuoDoctor.DOCTORE_PRIVATE_ON)
				doctorType = "1";
		}
		return doctorType;
	}

	/**
	 * 功能说明：访问网络查询最新预警列表
	 * 
	 */
	private void requestNewYujingList() {
		// Runs on the Timer thread each minute; each check below returns without a request, so a
		// failed check just waits for the next tick.
		if (!Reachability.checkNetwork(mInstance)) {
			return;
		}
		EnuoDoctor model = LoginUtil.getEnuoDoctor(this);
		if (model == null || StringUtilBase.stringIsEmpty(model.doctorId))
			return;
		String doctorType = checkIfRequest();
		if (StringUtilBase.stringIsEmpty(doctorType)) {
			return;
		}
		long times = ShareConfig.getConfigLong(mInstance,
				"appYjingLastTimeDutyPrivate", 0);
		WebApi.getYujingListNotification(this, REQUEST_YUJIN_LIST,
				model.doctorId, model.hospitalid, mType, doctorType, 1);
	}

	/**
	 * 功能说明：开启预警信息定时器
	 * 
	 */
	public void startYujingListTimer() {
		// The null check makes repeated calls harmless; the first run is immediate (delay 0) and
		// later runs come every 60000 ms.
		if (mYujingListTimer == null) {
			mYujingListTimer = new Timer();
			mYujingListTimer
					.schedule(
							new TimerTask() {
								@Override
								public void run() {
									requestNewYujingList();
								}
							},
							0, NOTIFY_TIME_YUJIN_LIST);
		}
	}

	/**
	 * 功能说明：停止预警信息定时器
	 * 
	 */
	public void stopYujingListTimer() {
		if (mYujingListTimer != null) {
			mYujingListTimer.cancel();
			mYujingListTimer.purge();
			// A cancelled Timer cannot be rescheduled, so clearing it lets startYujingListTimer
			// build a new one.
			mYujingListTimer = null;
		}
	}

	/**
	 * 功能说明：显示通知
	 * 
	 * @param largeicon
	 * @param type 通知id
	 */
	public void showNotification(int largeicon,
			int type, String title, String content, Intent openIntent) {
		long when = System.currentTimeMillis();
		android.app.Notification notification = new Notification(largeicon,
				title, when);
			notification.defaults = Notification.DEFAULT_SOUND;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// The fixed request code with FLAG_UPDATE_CURRENT reuses one pending intent, whose extras
		// are replaced by each new openIntent.
		PendingIntent pending = PendingIntent.getActivity(this, REQUEST_CODE, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(this, title, content, pending);
		mNotificationManager.notify(type, notification);
	}

	/**
	 * 统计比上次记录时间更新的预警条数，并保存预警类型和最新时间
	 * 
	 * @param mainData
	 * @return 新预警条数
	 */
	private int getNewYujingDataListSize(ArrayList<ExpertService> mainData) {
		int size = 0;
		if (mainData != null && mainData.size() > 0) {
			// The first item's doctortype is saved as appYjingType for the handler to choose the
			// screen to open.
			ExpertService model0  = mainData.get(0);
			String type = String.valueOf(model0.doctortype);
			if (type.equals("0")) {
				AppConfig.setConfig(
						"appYjingType", 0);
			} else if (type.equals("1")) {
				AppConfig.setConfig(
						"appYjingType", 1);
			}
			long keNeiWaiLastTime = ShareConfig.getConfigLong(mInstance,
					"appYjingLastTimeDutyPrivate", 0);
			// Counts items whose parsed time is later than the stored mark; with the mark at its
			// default 0, a list of three items gives 3.
			for (ExpertService model : mainData) {
				long time = DateUtilBase.getLongTimesByString(
						model.time, "yyyy-MM-dd HH:mm:ss");
				if (time > keNeiWaiLastTime) {
					size++;
				}
			}		
			// The new mark is item 0's time; if a later poll returns the same list and item 0 is
			// its newest, the count is 0 and no notification follows.
			if (size > 0) {
				long time = DateUtilBase.getLongTimesByString(
						model0.time,
						"yyyy-MM-dd HH:mm:ss");
				ShareConfig.setConfig(mInstance,
						"appYjingLastTimeDutyPrivate", time);
			}
		}
		return size;
	}

	// ===========================================================
	// Request Function
	// ===========================================================
	@SuppressWarnings("unchecked")
	@Override
	public void RequestComplete(Object context, Object data) {
		// A nonzero count travels to handler in arg1; an empty or stale list posts nothing.
		if (context.equals(REQUEST_YUJIN_LIST)) {
			ArrayList<ExpertService> mainData = (ArrayList<ExpertService>) data;
			if (mainData != null && mainData.size() > 0) {
				int dataSize = getNewYujingDataListSize(mainData);
				if (dataSize > 0) {
					Message msg = handler.obtainMessage();
					msg.what = MSG_YUJING_LIST_SUCCESS;
					msg.arg1 = dataSize;
					handler.sendMessage(msg);
				}
			}
		}
	}

	@Override
	public void RequestError(Object context, int errorId, String errorMessage) {
		if (context.equals(REQUEST_YUJIN_LIST)) {

		}
	}
}
