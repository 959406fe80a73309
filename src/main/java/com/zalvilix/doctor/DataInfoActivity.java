/*
 * Runs a patient detail screen whose pager holds three pages: chat, a browser page of more data,
 * and patient info. init reads the launching intent's extras, sets up the top bar and, for warning
 * entries, a button that marks the entry handled. It also requests new-consult and new-data
 * counts. Network results arrive through RequestComplete and RequestError and are posted to
 * mHandler, which updates the views. Choosing the chat page (index 0) when the doctor type is not
 * "0" logs in to the chat service if needed and then opens ChatActivity for a result. That result
 * sets the handled state and the pager position, and mInstance exposes the live activity.
 */
package com.zalvilix.doctor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.zalvilix.doctor.adapter.ViewDetailInfoPageAdapter;
import com.zalvilix.doctor.core.Setting;
import com.zalvilix.doctor.core.WebApi;
import com.zalvilix.doctor.data.net.EnuoDoctor;
import com.zalvilix.doctor.data.net.JsonResult;
import com.zalvilix.doctor.data.net.ServiceRecord;
import com.zalvilix.doctor.fragment.FragmentMainPage;
import com.zalvilix.doctor.utils.IndexViewPager;
import com.zalvilix.doctor.utils.LoginUtil;
import com.zalvilix.doctor.utils.ShareConfig;
import com.zalvilix.doctor.view.ViewInfoPatientInfo;
import com.zalvilix.doctor.view.ViewInfoZixunChat;
import com.zalvilix.doctor.view.ViewMainPageTab;
import com.zalvilix.doctor.widget.TopBar;
import com.zalvilix.doctor.widget.ViewPagerTab;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.BaseFragmentActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.UtilityBase;
import com.zalvilix.lib.widget.BroswerView;
import com.zalvilix.lib.widget.MenuBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 功能：资料详情主页界面
 */
public class DataInfoActivity extends BaseFragmentActivity implements TopBar.OnTopbarLeftButtonListener, TopBar.OnTopbarRightTextViewListener, AsyncRequest, MenuBarView.OnMenuBarListener {
	// Message
	private static final int MSG_REQUEST_DOWITH_SUCCESS = 10;
	/**
	 * Codes handled by mHandler: the three success codes are posted from RequestComplete, the fail
	 * code from RequestError, and MSG_TIMER_NETWORK from the login timer task.
	 */
	private static final int MSG_REQUEST_DOWITH_FAIL = 11;
	private static final int MSG_REQUEST_NEW_ZIXUN_NUM_SUCCESS = 12;
	private static final int MSG_REQUEST_NEW_DATA_NUM_SUCCESS = 13;

	// 请求标记
	private static final String REQUEST_DOWITH_YUJING = "request_dowith_yujing";
	/**
	 * Tags passed to WebApi and matched with equals in RequestComplete and RequestError to route
	 * each response to its handler code.
	 */
	private static final String REQUEST_NEW_ZIXUN_NUM = "request_new_zixun_num";
	private static final String REQUEST_NEW_DATA_NUM = "request_new_data_num";

	// UI
	private TopBar mTopbar;
	private ViewPagerTab mViewPagerTab;
	private ImageView mChildView;
	private IndexViewPager mViewPager;
	/**
	 * Screen side length used for the tab indicator: each page's indicator slot is mWidth / 3
	 * wide, both when building it and when scrolling it.
	 */
	private int mWidth;
	private MenuBarView mMenuBarView = null;
	private TextView mInfoDoWithTextView;
	/**
	 * Starting page read from the extras; init changes it to 1 when chat is wanted but the chat
	 * login has not happened yet.
	 */
	private int defaultIndex = 0;
	// Data
	public String mUid;
	public String mDoctType;
	public String mUserName;
	/**
	 * Request code for ChatActivity; onActivityResult ignores results carrying any other code.
	 */
	private static final int REQUEST_CODE = 14;
	private ServiceRecord sr;
	private boolean evaluate;
	private int enuoType;
	private String content;
	private String level;
	private String username;
	private String headImageInfo;
	private String hospitalname;
	private String title;
	private String time;
	private boolean isExpert;
	private boolean serFlag;
	public String mContentType;
	
	/**
	 * Set in onCreate before init and cleared in onDestroy, so it is null outside that span. The
	 * click handler, the top-bar action and setUpTab use it as their Context.
	 */
	private static DataInfoActivity mInstance = null;

	/** 当前处理状态，0:未处理；1、已处理 */
	private int dowithStatus;
	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that builds the
	 * activity. Every view update in this class goes through it or through runOnUiThread.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case (MSG_REQUEST_DOWITH_SUCCESS):
				// On a success code, the entry becomes handled: the button is disabled, and the
				// selected row is removed from the current main-page tab if that fragment and view
				// exist. The top-bar text turns grey and loses its listener so the request cannot
				// be sent again.
				JsonResult json = (JsonResult) msg.obj;
				if (json != null && json.code == JsonResult.CODE_SUCCESS) {
					updateDowithButtonEnable(false);
					UIHelper.showToast(DataInfoActivity.this, R.string.datainfo_dowith_success, Gravity.BOTTOM);
					dowithStatus = EnuoDoctor.DOWITH_TYPE_YES;
					// 更新预警列表
					FragmentMainPage fmp = FragmentMainPage.getFragmentMainPage();
					if (fmp != null) {
						ViewMainPageTab currentViewMainPageTab = fmp.getCurrentView();
						if (currentViewMainPageTab != null) {
							currentViewMainPageTab.removeDataSimple(currentViewMainPageTab.mCurrentSelectedItem);
						}
					}
					mTopbar.setTopbarRightTitleColor(R.color.color_text_gray);
					mTopbar.setRightTextView("已处理完成");
					mTopbar.setOnTopbarRightTextViewListener(null);
					
				} else
					UIHelper.showToast(DataInfoActivity.this, R.string.datainfo_dowith_fail,Gravity.CENTER);
				// Runs for both a success and a non-success JsonResult, so the dialog opened by
				// the click always closes once a response arrives.
				hideProgressDialog(false, false);
				break;
			case (MSG_REQUEST_DOWITH_FAIL):
				// Transport-level failure, with no JsonResult to inspect.
				hideProgressDialog(false, true);
				break;
			case (MSG_REQUEST_NEW_ZIXUN_NUM_SUCCESS):
			case (MSG_REQUEST_NEW_DATA_NUM_SUCCESS):
				// Both count responses share this branch, and msg.what picks the badge. For
				// example, data "3" shows the badge with 3, while "0" hides it. A non-success
				// result leaves the badge as it was.
				TextView newZixunNumTextView = (TextView) findViewById(R.id.newZixunNumTextView);
				TextView newDataNumTextView = (TextView) findViewById(R.id.newDataNumTextView);
				JsonResult json0 = (JsonResult) msg.obj;
				if (json0 != null && json0.code == JsonResult.CODE_SUCCESS) {
					String num = (String) json0.data;
					int n = UtilityBase.parseInt(num);
					if (n > 0) {
						if (msg.what == MSG_REQUEST_NEW_ZIXUN_NUM_SUCCESS) {
							newZixunNumTextView.setVisibility(View.VISIBLE);
							newZixunNumTextView.setText(String.valueOf(n));
						} else if (msg.what == MSG_REQUEST_NEW_DATA_NUM_SUCCESS) {
							newDataNumTextView.setVisibility(View.VISIBLE);
							newDataNumTextView.setText(String.valueOf(n));
						}
					} else {
						if (msg.what == MSG_REQUEST_NEW_ZIXUN_NUM_SUCCESS) {
							newZixunNumTextView.setVisibility(View.GONE);

						} else if (msg.what == MSG_REQUEST_NEW_DATA_NUM_SUCCESS) {
							newDataNumTextView.setVisibility(View.GONE);
						}
					}
				}
				break;
			// One tick per second while a chat login runs. On the fifth tick (about 5 s in), the
			// task is cancelled, isClick is released and the dialog closed. A toast appears only
			// if the login still has not succeeded.
			case MSG_TIMER_NETWORK:
				timeLine++;
				if (timeLine == 5) {
					task.cancel();
					timeLine = 0;
					isClick = true;
					hideProgressDialog(false, false);
					// alert user login failed
					if (!EMChat.getInstance().isLoggedIn()) {
						UIHelper.showToast(DataInfoActivity.this, R.string.em_chat_login_fail,Gravity.BOTTOM);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init, because init and setUpTab look up views by id.
		setContentView(R.layout.activity_data_info);
		mInstance = this;
		init();

		// With false, only the indicator is created and added; no old indicator is removed and no
		// scroll is applied.
		setUpTab(false);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mInstance = null;
		
		// Stops any pending tick so the handler gets no timer messages after the screen is gone.
		timer.cancel();
	}
	
	public static DataInfoActivity getInstance() {
		return mInstance;
	}

	@SuppressLint("ResourceAsColor")
	private void init() {
		enuoType = 0;
		dowithStatus = EnuoDoctor.DOWITH_TYPE_NO;
		// Without extras, enuoType stays 0, dowithStatus stays DOWITH_TYPE_NO and frontType stays
		// "". Bundle.getInt returns 0 for absent keys.
		Bundle data = getIntent().getExtras();
		int isfrom = 0;
		String frontType = "";
		String yjtime = "";
		if (data != null) {
			defaultIndex = data.getInt("defaultIndex");
			mUid = data.getString("uid");
			mDoctType = data.getString("doctorType");
			mUserName = data.getString("username");
			evaluate = data.getBoolean("evaluate");
			
			enuoType = data.getInt("enuo_type");
			content = data.getString("content");
			level = data.getString("level");
			title = data.getString("title");
			hospitalname = data.getString("hospitalname");
			time = data.getString("times");
			username = data.getString("username");
			headImageInfo = data.getString("headImageInfo");
			isfrom = data.getInt("is_from");
			dowithStatus = data.getInt("dowith_status");
			frontType = data.getString("front_type");
			yjtime = data.getString("yjtime");
			mContentType = data.getString("contenttype");
			isExpert = data.getBoolean("isExpert",false);
			serFlag = data.getBoolean("serFlag", false);
			// Service entries hide the top info layout regardless of enuoType.
			if(serFlag){
				findViewById(R.id.dataInfoTopLayout).setVisibility(View.GONE);
			}
		}
		// Top
		mTopbar = (TopBar) findViewById(R.id.topBar);
		mTopbar.setTopbarTitle(mUserName);
		// Unhandled warning entries get a live right-hand action routed to
		// onTopbarRightTextViewSelected. Handled ones show grey text with no listener.
		if (enuoType == EnuoDoctor.ENUO_YUJING && dowithStatus == EnuoDoctor.DOWITH_TYPE_NO) {
			mTopbar.setRightTextView("处理完成");
			mTopbar.setOnTopbarRightTextViewListener(this);
		}
		if (enuoType == EnuoDoctor.ENUO_YUJING && dowithStatus == EnuoDoctor.DOWITH_TYPE_YES) {
			mTopbar.setRightTextView("已处理完成");
			mTopbar.setTopbarRightTitleColor(R.color.color_text_gray);
			mTopbar.setOnTopbarRightTextViewListener(null);
		}
		mTopbar.setLeftButton(R.drawable.back_selector);
		mTopbar.setOnTopbarLeftButtonListener(this);
		RelativeLayout dataInfoTopLayout = (RelativeLayout) findViewById(R.id.dataInfoTopLayout);
		if (enuoType == EnuoDoctor.ENUO_YUJING) {
			dataInfoTopLayout.setVisibility(View.GONE);
			TextView patientTypeTextView = (TextView) findViewById(R.id.patientTypeTextView);
			patientTypeTextView.setText(frontType);
			// The badge colour follows the front type (high, low or ask). Any other value keeps
			// the layout's default background.
			if (frontType.equals("高")) {
				patientTypeTextView.setBackgroundResource(R.color.color_yujing_type_high);
			} else if (frontType.equals("低")) {
				patientTypeTextView.setBackgroundResource(R.color.color_yujing_type_low);
			} else if (frontType.equals("问")) {
				patientTypeTextView.setBackgroundResource(R.color.color_yujing_type_ask);
			}

			TextView infoTimeTextView = (TextView) findViewById(R.id.infoTimeTextView);
			infoTimeTextView.setText(yjtime);

			mInfoDoWithTextView = (TextView) findViewById(R.id.infoDoWithTextView);
			// Sends the same handling request as the top-bar action. Its result returns through
			// RequestComplete under REQUEST_DOWITH_YUJING.
			mInfoDoWithTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EnuoDoctor enuoDoctor = LoginUtil.getEnuoDoctor(mInstance);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("uid", mUid);
					params.put("doctid", enuoDoctor.doctorId);
					params.put("doctname", enuoDoctor.name);
					showProgressDialog(true);
					WebApi.getYujingDowithYujing(DataInfoActivity.this, REQUEST_DOWITH_YUJING, params, mUid, enuoDoctor.hospitalid, mDoctType,mContentType);
				}
			});
			if (dowithStatus == EnuoDoctor.DOWITH_TYPE_NO) {
				updateDowithButtonEnable(true);
			} else if (dowithStatus == EnuoDoctor.DOWITH_TYPE_YES) {
				updateDowithButtonEnable(false);
			}
		} else if (enuoType == EnuoDoctor.ENUO_PATIENT_MANAGE) {
			dataInfoTopLayout.setVisibility(View.GONE);
		}

		/** 资料详情界面1：聊天 */
		ViewInfoZixunChat tabChat = new ViewInfoZixunChat(this,isfrom);
		/** 资料详情界面2：更多资料 WebView */
		BroswerView tabData = new BroswerView(this);
		/** 资料详情界面3：患者信息 */
		ViewInfoPatientInfo tabInfo = new ViewInfoPatientInfo(this, mUid,isfrom);

		// The page order defines the indices used everywhere: 0 chat, 1 browser, 2 patient info.
		// The chat checks test index 0, and the refresh action looks for the BroswerView page.
		ArrayList<View> views = new ArrayList<View>();
		views.add(tabChat);
		views.add(tabData);
		views.add(tabInfo);

		mViewPager = (IndexViewPager) findViewById(R.id.dataInfoViewPager);
		ViewDetailInfoPageAdapter adapter = new ViewDetailInfoPageAdapter(views, null, null);
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(new MyViewChangeListener());
		mViewPager.setScanScroll(false);

		mMenuBarView = (MenuBarView) findViewById(R.id.dataInfoMenuBar);
		mMenuBarView.setOnMenuBarListener(this);
		mMenuBarView.setSelectedIndex(defaultIndex);
		// When the doctor type is set and not "0" and the start page is chat, an unlogged user
		// sees page 1 selected in the menu while login starts. That login opens chat on success. A
		// logged-in user goes straight to ChatActivity.
		if (mDoctType != null && !mDoctType.equals("0")) {
			if(defaultIndex ==0){
				if (!EMChat.getInstance().isLoggedIn()) {
					
					defaultIndex =1;
					mMenuBarView.setSelectedIndex(defaultIndex);
					if (isClick) {
						isClick = false;
						loginEMChat();
					}
				} else {
					goChat();
				}
			}
		}
		// The consult count is requested only for experts, while the data count is always
		// requested. Both come back asynchronously to RequestComplete.
		if (isExpert) {
			WebApi.getDataInfoNewZixunNum(mUid, LoginUtil.getLoginHospitalId(this), mDoctType, this, REQUEST_NEW_ZIXUN_NUM);
		}
		WebApi.getDataInfoNewDataNum(mUid, this, REQUEST_NEW_DATA_NUM);
	}

	@SuppressLint("ResourceAsColor")
	private void updateDowithButtonEnable(boolean yes) {
		if (yes) {
			mInfoDoWithTextView.setText(R.string.datainfo_dowith_go);
			mInfoDoWithTextView.setTextColor(getResources().getColor(com.zalvilix.lib.R.color.color_white));
			mInfoDoWithTextView.setEnabled(yes);
		} else {
			mInfoDoWithTextView.setText(R.string.datainfo_dowith_finish);
			mInfoDoWithTextView.setTextColor(getResources().getColor(com.zalvilix.lib.share.R.color.color_textview_black));
			mInfoDoWithTextView.setBackgroundResource(com.zalvilix.lib.R.color.color_white);
			
			mInfoDoWithTextView.setEnabled(yes);
		}
	}

	/**
	 * Reads the pager position, not the menu bar's selection, so the two can differ while the chat
	 * page is being opened.
	 */
	public int getMenuIndexSelected() {
		return mViewPager.getCurrentItem();
	}

	@Override
	public void onMenuBarItemSelected(int index) {
		// Reselecting the current page does nothing. Index 0 with a non-"0" doctor type never
		// moves the pager: it starts a login or opens ChatActivity instead.
		if (index != getMenuIndexSelected()) {

			if (index == 0&& !mDoctType.equals("0")) { 
				// 聊天界面需登陆环信对话服务器
				if (!EMChat.getInstance().isLoggedIn()) {// 判断用户是否处于登陆状态
					if (isClick) {
						isClick = false;
						loginEMChat();
					}
				} else {
					goChat();
				}
			} else
				mViewPager.setCurrentItem(index);
		}
	}

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only OK results from ChatActivity are handled, and "position" defaults to 1. For warning
		// entries, dowithFinish decides whether the button and top bar show the handled state or
		// restore the action. The pager and menu then move to that position.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
			int postion = data.getIntExtra("position", 1);
			if (enuoType == EnuoDoctor.ENUO_YUJING) {
				boolean dowithFinish = data.getBooleanExtra("dowithFinish", false);
				updateDowithButtonEnable(!dowithFinish);
				if (dowithFinish) {
					dowithStatus = EnuoDoctor.DOWITH_TYPE_YES;
					mTopbar.setRightTextView("已处理完成");
					mTopbar.setTopbarRightTitleColor(R.color.color_text_gray);
					mTopbar.setOnTopbarRightTextViewListener(null);
				} else {
					mTopbar.setRightTextView("处理完成");
					mTopbar.setOnTopbarRightTextViewListener(this);
				}
			}
			mViewPager.setCurrentItem(postion);
			mMenuBarView.setSelectedIndex(postion);
		}
	}
	
	/**
	 * One Timer serves the activity's whole life. Each login attempt schedules a fresh task on it,
	 * and timeLine counts that task's ticks.
	 */
	private Timer timer = new Timer();
	private TimerTask task;
	private static final int MSG_TIMER_NETWORK = 500;
	private int timeLine;
	
	/**
	 * Shows the dialog, starts the 5-tick timeout and logs in with the doctor id plus "_doct".
	 * Both callbacks may arrive on another thread, so they switch to the UI thread before touching
	 * task, the flags or the views.
	 */
	private void loginEMChat() {
		showProgressDialog(false);
		task = new TimerTask() {
			@Override
			public void run() {
				Message mTime = new Message();
				mTime.what = MSG_TIMER_NETWORK;
				mHandler.sendMessage(mTime);
			}
		};
		timeLine = 0;
		// First tick after 1000 ms, then every 1000 ms until cancelled.
		timer.schedule(task, 1000, 1000); // 1s后启动任务，每1s执行一次
		EMChatManager.getInstance().login(LoginUtil.getEnuoDoctor(this).doctorId + "_doct", "CHAT_PASSWORD_PLACEHOLDER", new EMCallBack() {

			@Override
			public void onSuccess() {
				DataInfoActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						task.cancel();
						timeLine = 0;
						isClick = true;
						// 第一次登录或者之前logout后，加载所有本地群聊在内存
						EMGroupManager.getInstance().loadAllGroups();
						EMChatManager.getInstance().loadAllConversations();
						LogUtilBase.LogD("main", "登陆聊天服务器成功！");
						hideProgressDialog(false, false);
						goChat();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, final String message) {
				LogUtilBase.LogD("main", "登陆聊天服务器失败！");
				DataInfoActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						hideProgressDialog(false, false);
						task.cancel();
						timeLine = 0;
						isClick = true;
						UIHelper.showToast(DataInfoActivity.this, R.string.em_chat_login_fail, Gravity.BOTTOM);
					}
				});
			}
		});
	}

	/**
	 * Guard against overlapping logins: every caller clears it before loginEMChat. Success, error
	 * and the 5-tick timeout each set it back to true.
	 */
	private boolean isClick = true;

	/**
	 * Sets the shared "isPri" flag, then passes the patient and entry fields, including the uid
	 * under both "uId" and "uid". It starts the chat for a result so onActivityResult can pick up
	 * the handled state and target page.
	 */
	private void goChat() {
		Intent intent = new Intent(this, ChatActivity.class);
		ShareConfig.setConfig(this, "isPri", true);
		intent.putExtra("uId", mUid);
		intent.putExtra("userName", mUserName);
		intent.putExtra("evaluate", evaluate);
		intent.putExtra("content", content);
		intent.putExtra("level", level);
		intent.putExtra("serFlag",  serFlag);
		 
		intent.putExtra("enuoType", enuoType);
		intent.putExtra("dowithStatus", dowithStatus);
		intent.putExtra("uid", mUid);
		intent.putExtra("time", time);
		intent.putExtra("username", username);
		intent.putExtra("doctorType", mDoctType);
		intent.putExtra("contenttype", mContentType);
		intent.putExtra("headImage", headImageInfo);
		startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 * Shows or hides the consult badge directly, without a count request.
	 */
	public void showHideNewZixunNum(boolean show) {
		TextView newZixunNumTextView = (TextView) findViewById(R.id.newZixunNumTextView);
		int visibility = show ? View.VISIBLE : View.GONE;
		newZixunNumTextView.setVisibility(visibility);
	}

	@Override
	public void RequestComplete(Object id, Object data) {
		if (id.equals(REQUEST_DOWITH_YUJING)) {
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_REQUEST_DOWITH_SUCCESS;
			msg.obj = data;
			mHandler.sendMessage(msg);
		} else if (id.equals(REQUEST_NEW_ZIXUN_NUM)) {
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_REQUEST_NEW_ZIXUN_NUM_SUCCESS;
			msg.obj = data;
			mHandler.sendMessage(msg);
		} else if (id.equals(REQUEST_NEW_DATA_NUM)) {
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_REQUEST_NEW_DATA_NUM_SUCCESS;
			msg.obj = data;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void RequestError(Object id, int responseCode, String response) {
		if (id.equals(REQUEST_DOWITH_YUJING)) {
			mHandler.sendEmptyMessage(MSG_REQUEST_DOWITH_FAIL);
		}
	}

	/**
	 * Builds the page indicator as an ImageView sized from mWidth. With needCutOver it first
	 * removes the previous indicator and scrolls to the current page.
	 */
	private void setUpTab(boolean needCutOver) {
		if (needCutOver) {
			mViewPagerTab.removeView(mChildView);
		}
		mChildView = new ImageView(mInstance);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int Window_width = wm.getDefaultDisplay().getWidth();
		int Window_height = wm.getDefaultDisplay().getHeight();
		if (UtilityBase.isScreenOriatationPortrait(mInstance)) {
			// Portrait uses the shorter side and landscape the longer one. For example, a 1080 x
			// 1920 portrait display gives mWidth 1080, so each slot is 360.
			mWidth = Math.min(Window_width, Window_height);
		} else {
			mWidth = Math.max(Window_width, Window_height);
		}

		// 设置每个item的宽
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, (mWidth / 3), -2.0f);

		mChildView.setBackgroundResource(R.color.color_viewpager_tab);// 背景颜色

		mChildView.setLayoutParams(params);
		mViewPagerTab = (ViewPagerTab) findViewById(R.id.viewpager_tab);
		if (needCutOver) {
			int position = getMenuIndexSelected();
			int positionOffset = 0;
			// positionOffset is 0 here, so x reduces to -position * mWidth / 3. For example,
			// position 2 with width 1080 gives -720.
			int x = -position * mWidth / 3 - Math.round(mWidth * positionOffset / 3);
			mViewPagerTab.scrollTo(x, 0);
		}
		mViewPagerTab.addView(mChildView);
	}

	/**
	 * 页卡切换监听
	 */
	class MyViewChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Negative x shifts the indicator right as the pager moves. For example, position 1,
			// offset 0.5 and width 1080 give -360 - round(180) = -540.
			mViewPagerTab.scrollTo(-position * mWidth / 3 - Math.round(mWidth * positionOffset / 3), 0);
		}

		@Override
		public void onPageSelected(int index) {
			// Keeps the menu in step with swipes. Only patient-manage entries change here: page 1
			// shows a refresh action and other pages hide it. Page 0 runs the same chat
			// login-or-open logic as the menu.
			mMenuBarView.setSelectedIndex(index);
			if (enuoType == EnuoDoctor.ENUO_PATIENT_MANAGE) {
				if (index == 1) {
					mTopbar.setRightTextView("刷新");
					mTopbar.setOnTopbarRightTextViewListener(DataInfoActivity.this);
				} else {
					mTopbar.setRightTextViewVisibility(false);
				}

				// 聊天界面需登陆环信对话服务器
				if (index == 0&& !mDoctType.equals("0")) {
					if (!EMChat.getInstance().isLoggedIn()) {// 判断用户是否处于登陆状态
						if (isClick) {
							isClick = false;
							loginEMChat();
						}
					} else {
						goChat();
					}
				} 
			}

		}

	}

	@Override
	public void onTopbarLeftButtonSelected() {
		// The top-bar back button and the system back key both finish with the same slide
		// animation.
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	@Override
	public void onBackPressed() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
		
	}
	

	@Override
	public void onTopbarRightTextViewSelected() {
		// Warning entries resend the handling request. Patient-manage entries reload the first
		// BroswerView among the pager's attached children with the patient data URL. If none is
		// attached, nothing reloads.
		if (enuoType == EnuoDoctor.ENUO_YUJING) {
			EnuoDoctor enuoDoctor = LoginUtil.getEnuoDoctor(mInstance);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("uid", mUid);
			params.put("doctid", enuoDoctor.doctorId);
			params.put("doctname", enuoDoctor.name);
			showProgressDialog(true);
			WebApi.getYujingDowithYujing(this, REQUEST_DOWITH_YUJING, params, mUid, enuoDoctor.hospitalid, mDoctType,mContentType);
		} else if (enuoType == EnuoDoctor.ENUO_PATIENT_MANAGE) {
			// 预约资料刷新
			BroswerView dataView = null;
			for (int i = 0; i < mViewPager.getChildCount(); i++) {
				View v = mViewPager.getChildAt(i);
				if (v != null && v instanceof BroswerView) {
					dataView = (BroswerView) v;
					break;
				}
			}
			if (dataView != null) {
				dataView.showWebViewData(Setting.getDataInfoPatientDataUrl(mUid));
			}
		}
	}
}
