/*
 * Loads, edits and saves a doctor's service settings: the paid private-doctor service and its
 * weekly/monthly fee, auto-reply, and the extra-appointment service with its cost and fourteen
 * half-day clinic slots. onCreate wires the views, then asks WebApi for the logged-in doctor's
 * settings. WebApi answers through RequestComplete/RequestError, which post to mHandler so the UI
 * work runs on the main thread. The shared serviceSettingBean is painted onto the controls by
 * initSetting, changed by each click in onClick, and checked and sent by saveSetting. The fee
 * TextView set1 both shows the fee and is parsed back into the bean at save time.
 */
package com.zalvilix.doctor;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.doctor.adapter.CommonObjectAdapter;
import com.zalvilix.doctor.core.WebApi;
import com.zalvilix.doctor.data.db.LocalListData;
import com.zalvilix.doctor.data.net.JsonResult;
import com.zalvilix.doctor.data.net.ServiceSettingBean;
import com.zalvilix.doctor.model.ListViewItem;
import com.zalvilix.doctor.utils.AppConfig;
import com.zalvilix.doctor.utils.Const;
import com.zalvilix.doctor.utils.LoginUtil;
import com.zalvilix.doctor.view.CommonPopWindowBottom;
import com.zalvilix.doctor.widget.DoctorDialog;
import com.zalvilix.doctor.widget.TopBar;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;

import java.util.List;

/**
 * 设置界面
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SettingActivity extends BaseActivity implements
		TopBar.OnTopbarLeftButtonListener, TopBar.OnTopbarRightTextViewListener,
		View.OnClickListener, AsyncRequest {

	/**
	 * The four message codes only travel between RequestComplete/RequestError and mHandler. Each
	 * request tag gets one success code and one failure code.
	 */
	private static final int MESSAGE_SETTING_INFO_SUCCESS = 1001;// 保存成功
	private static final int MESSAGE_SETTING_INFO_FAIL = 1002;// 保存未成功
	/**
	 * The tag passed to WebApi.getServiceSet and handed back as the first argument of
	 * RequestComplete/RequestError, where it is matched with equals.
	 */
	private static final String REQUEST_SETTING_INFO = "REQUEST_SETTING_INFO";// 保存设置请求
	private static final int MSG_GET_SETTING_SUCCESS = 102;// 获取设置信息成功
	private static final int MSG_GET_SETTING_FAIL = 103;// 获取设置信息未成功

	/**
	 * Tap state for each half-day slot, kept apart from the bean. initSetting sets them from the
	 * loaded settings and initBg clears them with the slots.
	 */
	private boolean mondayMorningSelected;// 周一上午是否选中
	private boolean tuesdayMorningSelected;
	private boolean wednesdayMorningSelected;
	private boolean thursdayMorningSelected;
	private boolean fridayMorningSelected;
	private boolean saturdayMorningSelected;
	private boolean sundayMorningSelected;
	private boolean mondayAfternoonSelected;
	private boolean tuesdayAfternoonSelected;
	private boolean wednesdayAfternoonSelected;
	private boolean thursdayAfternoonSelected;
	private boolean fridayAfternoonSelected;
	private boolean saturdayAfternoonSelected;
	private boolean sundayAfternoonSelected;

	/**
	 * 获取服务设置请求
	 */
	private static final String REQUEST_MY_SETTING = "request_my_setting";
	/**
	 * Rebuilt with a new CommonObjectAdapter each time the fee popup is opened, in
	 * initPopBottomWindow.
	 */
	private CommonObjectAdapter commonObjectAdapter;
	private CommonPopWindowBottom commonPopWindowBottom;// 服务标准
	/**
	 * set1 always holds one of three texts: "免费", "点击设置", or "<week>元/周 <month>元/月". saveSetting
	 * parses that third form back into the bean, so any code that writes set1 must keep it. set2
	 * opens the custom-fee dialog.
	 */
	private TextView set1, set2;// 服务标准
	private EditText payEditText;// 支付信息

	private ImageButton mLoginTipImageButton;
	private ImageButton mLoginTipImageButton1, mLoginTipImageButton2,
			mLoginTipImageButton3;
	/**
	 * Starts as an empty bean and is replaced by the loaded one in MSG_GET_SETTING_SUCCESS. Clicks
	 * made before the load finishes therefore edit this default instance.
	 */
	private ServiceSettingBean serviceSettingBean = new ServiceSettingBean();
	/**
	 * The day-header views are only passed through to setBackground. The Am/Pm views below are the
	 * ones whose background shows a selected slot.
	 */
	private TextView weekOne, weekTwo, weekThree, weekFour, weekFive, weekSix,
			weekSeven;// 星期一到日
	private TextView weekOneAm, weekTwoAm, weekThreeAm, weekFourAm, weekFiveAm,
			weekSixAm, weekSevenAm;// 上午
	private TextView weekOnePm, weekTwoPm, weekThreePm, weekFourPm, weekFivePm,
			weekSixPm, weekSevenPm;// 下午

	/**
	 * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that creates the activity, the main thread. View updates in handleMessage are therefore
	 * allowed even though the request callbacks post from elsewhere.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 获取设置信息成功
			case MSG_GET_SETTING_SUCCESS:

				hideProgressDialog(false, false);
				// The field is replaced before initSetting runs, because initSetting reads it
				// instead of taking a parameter.
				serviceSettingBean = (ServiceSettingBean) msg.obj;
				initSetting();
				break;

			// 获取设置信息未成功
			case MSG_GET_SETTING_FAIL:
				hideProgressDialog(false, true);
				UIHelper.showToast(SettingActivity.this,
						R.string.data_parse_fail, Gravity.CENTER);
				break;
			case MESSAGE_SETTING_INFO_SUCCESS:
				hideProgressDialog(false, false);
				JsonResult data = (JsonResult) msg.obj;
				// Three outcomes. CODE_SUCCESS shows a toast, raises both Const refresh flags and
				// closes the screen. CODE_FAIL shows the server's msg and stays on the screen. A
				// null result or any other code only hides the progress dialog.
				if (data != null && data.code == JsonResult.CODE_SUCCESS) {
					UIHelper.showToast(SettingActivity.this,
							R.string.save_setting_success, Gravity.CENTER);
					Const.ISREFRESH = true;
					Const.ISREFRESHASK = true;
					finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
							com.zalvilix.lib.R.anim.lib_push_left_right_out);
				}
				if (data != null && data.code == JsonResult.CODE_FAIL) {
					UIHelper.showToast(SettingActivity.this, data.msg,
							Gravity.CENTER);
				}
				break;
			case MESSAGE_SETTING_INFO_FAIL:
				hideProgressDialog(false, true);
				UIHelper.showToast(SettingActivity.this,
						R.string.data_parse_fail, Gravity.CENTER);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init, because init looks up every view with findViewById.
		setContentView(R.layout.activity_setting);
		// Keeps the soft keyboard closed on entry, even though the screen contains the cost
		// EditText.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// init must run before the load request. Its response goes through initSetting, which uses
		// the view fields that init assigns.
		init();
		getServiceSettingApi();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void init() {
		TopBar topbar = (TopBar) findViewById(R.id.setting_topBar);
		topbar.setTopbarTitle("服务设置");
		topbar.setRightTextView(R.string.save);
		topbar.setLeftButton(R.drawable.back_selector);
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setOnTopbarRightTextViewListener(this);

		mLoginTipImageButton1 = (ImageButton) findViewById(R.id.settingLoginTipImageButton1);
		mLoginTipImageButton1.setOnClickListener(this);
		mLoginTipImageButton1.setSelected(false);

		mLoginTipImageButton2 = (ImageButton) findViewById(R.id.settingLoginTipImageButton2);
		mLoginTipImageButton2.setOnClickListener(this);
		mLoginTipImageButton2.setSelected(false);

		mLoginTipImageButton3 = (ImageButton) findViewById(R.id.settingLoginTipImageButton3);
		mLoginTipImageButton3.setOnClickListener(this);
		mLoginTipImageButton3.setSelected(false);

		RelativeLayout settingCheckUpdateLayout = (RelativeLayout) findViewById(R.id.settingCheckUpdateLayout);
		RelativeLayout settingAboutLayout = (RelativeLayout) findViewById(R.id.settingAboutLayout);
		settingCheckUpdateLayout.setOnClickListener(this);
		settingAboutLayout.setOnClickListener(this);
		payEditText = (EditText) findViewById(R.id.pay_number);

		// Moves the cursor to the end of whatever text the layout put in the field.
		payEditText.setSelection(payEditText.getText().toString().length());

		// 星期
		weekOne = (TextView) findViewById(R.id.order_reminder_week1);
		weekTwo = (TextView) findViewById(R.id.order_reminder_week2);
		weekThree = (TextView) findViewById(R.id.order_reminder_week3);
		weekFour = (TextView) findViewById(R.id.order_reminder_week4);
		weekFive = (TextView) findViewById(R.id.order_reminder_week5);
		weekSix = (TextView) findViewById(R.id.order_reminder_week6);
		weekSeven = (TextView) findViewById(R.id.order_reminder_week7);
		// am
		weekOneAm = (TextView) findViewById(R.id.order_reminder_week1_am);
		weekTwoAm = (TextView) findViewById(R.id.order_reminder_week2_am);
		weekThreeAm = (TextView) findViewById(R.id.order_reminder_week3_am);
		weekFourAm = (TextView) findViewById(R.id.order_reminder_week4_am);
		weekFiveAm = (TextView) findViewById(R.id.order_reminder_week5_am);
		weekSixAm = (TextView) findViewById(R.id.order_reminder_week6_am);
		weekSevenAm = (TextView) findViewById(R.id.order_reminder_week7_am);
		// pm
		weekOnePm = (TextView) findViewById(R.id.order_reminder_week1_pm);
		weekTwoPm = (TextView) findViewById(R.id.order_reminder_week2_pm);
		weekThreePm = (TextView) findViewById(R.id.order_reminder_week3_pm);
		weekFourPm = (TextView) findViewById(R.id.order_reminder_week4_pm);
		weekFivePm = (TextView) findViewById(R.id.order_reminder_week5_pm);
		weekSixPm = (TextView) findViewById(R.id.order_reminder_week6_pm);
		weekSevenPm = (TextView) findViewById(R.id.order_reminder_week7_pm);
		set1 = (TextView) findViewById(R.id.setting_pay_private_doctor);
		set2 = (TextView) findViewById(R.id.setting_all_by_myself);
		set1.setOnClickListener(this);
		set2.setOnClickListener(this);

	}

	/**
	 * 关闭软键盘
	 */
	private void closeInputMethod() {
		// Hides the keyboard only when the manager reports an active input, using payEditText's
		// window token.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		boolean isOpen = imm.isActive();
		if (isOpen) {
			imm.hideSoftInputFromWindow(payEditText.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@SuppressLint("NewApi")
	private void initSetting() {
		// 自动回复当前状态
		if (serviceSettingBean.getAnswer_state() == 1) {
			mLoginTipImageButton1.setSelected(true);
		} else {
			mLoginTipImageButton1.setSelected(false);
		}
		if (serviceSettingBean.getStatus() == 0) {
			mLoginTipImageButton2.setSelected(true);
		} else {
			mLoginTipImageButton2.setSelected(false);
		}
		if (serviceSettingBean.getType() == 1) {
			mLoginTipImageButton3.setSelected(true);
			payEditText.setText(serviceSettingBean.getCost() + "");
		} else {
			mLoginTipImageButton3.setSelected(false);
		}

		// A month fee that is non-empty and neither "0" nor "0.00" is shown with the week fee. For
		// example, weekfee "18" and monthfee "68" give "18元/周 68元/月". Otherwise the text depends
		// on status: 0 shows "免费" and anything else shows "点击设置".
		if (!"0".equals(serviceSettingBean.getMonthfee())
				&& !"0.00".equals(serviceSettingBean.getMonthfee())
				&& !TextUtils.isEmpty(serviceSettingBean.getMonthfee())) {
			set1.setText(serviceSettingBean.getWeekfee() + "元/周" + " "
					+ serviceSettingBean.getMonthfee() + "元/月");
		} else {
			if (serviceSettingBean.getStatus() == 0) {
				set1.setText("免费");
			} else {
				set1.setText("点击设置");
			}
		}
		// 初始化价格
		if (!TextUtils.isEmpty(String.valueOf(serviceSettingBean.getCost()))
				&& serviceSettingBean.getCost() != 0)
			payEditText.setText(String.valueOf(serviceSettingBean.getCost()));
		// 已选出诊时间的背景
		mondayMorningSelected = serviceSettingBean.getMondaymorning() == 1;
		tuesdayMorningSelected = serviceSettingBean.getTuesdaymoring() == 1;
		wednesdayMorningSelected = serviceSettingBean.getWednesdaymorning() == 1;
		thursdayMorningSelected = serviceSettingBean.getThursdaymorning() == 1;
		fridayMorningSelected = serviceSettingBean.getFridaymoring() == 1;
		saturdayMorningSelected = serviceSettingBean.getSaturdaymoring() == 1;
		sundayMorningSelected = serviceSettingBean.getSundaymoring() == 1;
		mondayAfternoonSelected = serviceSettingBean.getMondayafternoon() == 1;
		tuesdayAfternoonSelected = serviceSettingBean.getTuesdayafternoon() == 1;
		wednesdayAfternoonSelected = serviceSettingBean.getWednesdayafternoon() == 1;
		thursdayAfternoonSelected = serviceSettingBean.getThursdayafternoon() == 1;
		fridayAfternoonSelected = serviceSettingBean.getFridayafternoon() == 1;
		saturdayAfternoonSelected = serviceSettingBean.getSaturdayafternoon() == 1;
		sundayAfternoonSelected = serviceSettingBean.getSundayafternoon() == 1;
		// Only selected slots are painted here. Unselected slots keep whatever background they
		// already had.
		if (serviceSettingBean.getMondaymorning() == 1) {
			weekOneAm.setBackground(getResources().getDrawable(
					R.drawable.cho_am_selected));
		}
		if (serviceSettingBean.getMondayafternoon() == 1) {
			weekOnePm.setBackground(getResources().getDrawable(
					R.drawable.cho_am_selected));
		}
		if (serviceSettingBean.getTuesdaymoring() == 1) {
			weekTwoAm.setBackground(getResources().getDrawable(
					R.drawable.cho_am_selected));
		}
		if (serviceSettingBean.getTuesdayafternoon() == 1) {
			weekTwoPm.setBackground(getResources().getDrawable(
					R.drawable.cho_am_selected));
		}
		if (serviceSettingBean.getWednesdaymorning() == 1) {
			weekThreeAm.setBackground(getResources().getDrawable(
					R.drawable.cho_am_selected));
		}
		if (serviceSettingBean.getWednesdayafternoon() == 1) {
			weekThreePm.setBackground(getResources().getDrawable(
					R.drawable.cho_am_selected));
		}
		if (serviceSettingBean.getThursdaymorning() == 1) {
			weekFourAm.setBackground(getResources().getDrawable(
					R.drawable.cho_am_selected));
		}
		if (serviceSettingBean.getThursdayafternoon() == 1) {
			weekFourPm.setBackground(getResources().getDrawable(
					R.drawable.cho_am_selected));
		}
		if (serviceSettingBean.getFridaymoring() == 1) {
			weekFiveAm.setBackground(getResources().getDrawable(
					R.drawable.cho_am_selected));
		}
		if (serviceSettingBean.getFridayafternoon() == 1) {
			weekFivePm.setBackground(getResources().getDrawable(
					R.drawable.cho_am_selected));
		}
		if (serviceSettingBean.getSaturdaymoring() == 1) {
			weekSixAm.setBackground(getResources().getDrawable(
					R.drawable.cho_am_selected));
		}
		if (serviceSettingBean.getSaturdayafternoon() == 1) {
			weekSixPm.setBackground(getResources().getDrawable(
					R.drawable.cho_am_selected));
		}
		if (serviceSettingBean.getSundaymoring() == 1) {
			weekSevenAm.setBackground(getResources().getDrawable(
					R.drawable.cho_am_selected));
		}
		if (serviceSettingBean.getSundayafternoon() == 1) {
			weekSevenPm.setBackground(getResources().getDrawable(
					R.drawable.cho_am_selected));
		}

	}

	/**
	 * 初始化背景
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void initBg() {
		// 清除背景
		weekOneAm.setBackground(null);
		weekOnePm.setBackground(null);
		weekTwoAm.setBackground(null);
		weekTwoPm.setBackground(null);
		weekThreeAm.setBackground(null);
		weekThreePm.setBackground(null);
		weekFourAm.setBackground(null);
		weekFourPm.setBackground(null);
		weekFiveAm.setBackground(null);
		weekFivePm.setBackground(null);
		weekSixAm.setBackground(null);
		weekSixPm.setBackground(null);
		weekSevenAm.setBackground(null);
		weekSevenPm.setBackground(null);
		// 清除出诊时间
		mondayMorningSelected = tuesdayMorningSelected = wednesdayMorningSelected = thursdayMorningSelected
				= fridayMorningSelected = saturdayMorningSelected = sundayMorningSelected = false;
		mondayAfternoonSelected = tuesdayAfternoonSelected = wednesdayAfternoonSelected = thursdayAfternoonSelected
				= fridayAfternoonSelected = saturdayAfternoonSelected = sundayAfternoonSelected = false;
		serviceSettingBean.setMondaymorning(0);
		serviceSettingBean.setTuesdaymoring(0);
		serviceSettingBean.setWednesdaymorning(0);
		serviceSettingBean.setThursdaymorning(0);
		serviceSettingBean.setFridaymoring(0);
		serviceSettingBean.setSaturdaymoring(0);
		serviceSettingBean.setSundaymoring(0);
		serviceSettingBean.setMondayafternoon(0);
		serviceSettingBean.setTuesdayafternoon(0);
		serviceSettingBean.setWednesdayafternoon(0);
		serviceSettingBean.setThursdayafternoon(0);
		serviceSettingBean.setFridayafternoon(0);
		serviceSettingBean.setSaturdayafternoon(0);
		serviceSettingBean.setSundayafternoon(0);
	}

	/**
	 * 收集数据提交
	 */
	private void saveSetting() {
		// Validation runs in order, and each failure shows a toast and returns before any request
		// is sent. The else branch shows a network-error toast when the bean reference is null.
		if (serviceSettingBean != null) {
			String fee = set1.getText().toString().trim();
			// While the service is on (status 0), a fee must have been chosen. The placeholder
			// text "点击设置" means none was picked.
			if (serviceSettingBean.getStatus() == 0) {
				if (fee.equals("点击设置")) {// 判断是免费的还是非免费的
					UIHelper.showToast(SettingActivity.this, "请选择服务费用",
							Gravity.BOTTOM);
					return;
				}
				if (fee.equals("免费")) {
					serviceSettingBean.setWeekfee("0");
					serviceSettingBean.setMonthfee("0");
				} else if (!TextUtils.isEmpty(fee)) {
					// Parses the composed fee text. For "18元/周 68元/月", splitting on the space
					// gives "18元/周" and "68元/月", and splitting each on 元 keeps "18" and "68". This
					// only works for text written in the set1 format.
					String num1 = fee.split(" ")[0];
					String num2 = fee.split(" ")[1];
					num1 = num1.split("元")[0];
					num2 = num2.split("元")[0];

					serviceSettingBean.setWeekfee(num1);
					serviceSettingBean.setMonthfee(num2);
				}
			}
			// With extra appointments on (type 1), at least one of the fourteen slots must be 1
			// and the cost must be non-empty.
			if (serviceSettingBean.getType() == 1) {
				if (serviceSettingBean.getMondaymorning() == 0
						&& serviceSettingBean.getTuesdaymoring() == 0
						&& serviceSettingBean.getWednesdaymorning() == 0
						&& serviceSettingBean.getThursdaymorning() == 0
						&& serviceSettingBean.getFridaymoring() == 0
						&& serviceSettingBean.getSaturdaymoring() == 0
						&& serviceSettingBean.getSundaymoring() == 0
						&& serviceSettingBean.getMondayafternoon() == 0
						&& serviceSettingBean.getTuesdayafternoon() == 0
						&& serviceSettingBean.getWednesdayafternoon() == 0
						&& serviceSettingBean.getThursdayafternoon() == 0
						&& serviceSettingBean.getFridayafternoon() == 0
						&& serviceSettingBean.getSaturdayafternoon() == 0
						&& serviceSettingBean.getSundayafternoon() == 0) {
					UIHelper.showToast(SettingActivity.this, "请选择出诊时间",
							Gravity.BOTTOM);
					return;
				}
				String cost = payEditText.getText().toString().trim();
				if (TextUtils.isEmpty(cost)) {
					UIHelper.showToast(SettingActivity.this, "请录入服务费用",
							Gravity.BOTTOM);
					return;
				}
				// Integer.parseInt accepts only a whole number. Text such as "12.5" throws
				// NumberFormatException here.
				serviceSettingBean.setCost(Integer.parseInt(cost));
			}
			showProgressDialog(false);
			// The doctor id kept by LoginUtil as a string is parsed to int and written into the
			// bean just before sending. The reply comes back under REQUEST_SETTING_INFO.
			serviceSettingBean.setDoctid(Integer.parseInt(LoginUtil
					.getLoginDoctorId(this)));
			WebApi.getServiceSet(this, REQUEST_SETTING_INFO, serviceSettingBean);
		} else {
			UIHelper.showToast(SettingActivity.this, "网络异常，请稍后再试",
					Gravity.BOTTOM);
		}
	}

	/**
	 * 获取服务设置列表
	 */
	private void getServiceSettingApi() {
		// When no one is logged in, no request is sent and no progress dialog is shown, so the
		// controls keep their layout defaults.
		if (LoginUtil.checkIsLogin(this)) {
			showProgressDialog(false);
			WebApi.getServiceSetting(this, REQUEST_MY_SETTING,
					Integer.parseInt(LoginUtil.getLoginDoctorId(this)));
		}
	}

	@SuppressLint("NewApi")
	private void setBackground(TextView titleTV, TextView timeTV, boolean flag) {
		if (!flag) {
			timeTV.setBackground(getResources().getDrawable(
					R.drawable.cho_am_selected));
		} else {
			timeTV.setBackground(null);
		}
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		// The top-bar back button and the system back key both close with the same animation.
		// Neither of them saves.
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
				com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	@Override
	public void onBackPressed() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
				com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	@Override
	public void onTopbarRightTextViewSelected() {
		// The top-bar text button is the only path that sends edits to the server.
		saveSetting();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 检测更新
		case R.id.settingCheckUpdateLayout:

			// The update check runs only if IndexActivity.getInstance returns an instance; with
			// null the tap does nothing.
			IndexActivity mainActivity = IndexActivity.getInstance();
			if (mainActivity != null) {
				mainActivity.checkAppUpdate(true);
			}

			break;

		// 关于我们
		case R.id.settingAboutLayout:

			Intent aboutIntent = new Intent(this, AboutActivity.class);
			startActivityAnim(aboutIntent, com.zalvilix.lib.R.anim.lib_push_left_right_in,
					com.zalvilix.lib.R.anim.lib_push_left_right_out);

			break;

		case R.id.settingLoginTipImageButton1:

			boolean settingTipIsSelected = this.mLoginTipImageButton1
					.isSelected();
			// Flips the switch. Selected means answer_state 1, unselected means 0. The same
			// boolean is also stored under "appSettingLoginTipState".
			settingTipIsSelected = settingTipIsSelected ? false : true;
			mLoginTipImageButton1.setSelected(settingTipIsSelected);

			if (settingTipIsSelected) {
				serviceSettingBean.setAnswer_state(1);
			} else {
				serviceSettingBean.setAnswer_state(0);
			}
			AppConfig.setConfig("appSettingLoginTipState",
					settingTipIsSelected);

			break;
		case R.id.settingLoginTipImageButton2:

			boolean settingTipIsSelected1 = this.mLoginTipImageButton2
					.isSelected();
			// The mapping is inverted: selected means status 0 (service on). Turning it off also
			// resets set1 to "点击设置". The bean's fees stay unchanged, and saveSetting skips fee
			// parsing when status is not 0.
			settingTipIsSelected1 = settingTipIsSelected1 ? false : true;
			mLoginTipImageButton2.setSelected(settingTipIsSelected1);

			if (settingTipIsSelected1) {
				serviceSettingBean.setStatus(0);// 开始服务
			} else {
				serviceSettingBean.setStatus(1);// 关闭服务
				set1.setText("点击设置");
			}
			// All three switches write this same AppConfig key, so it holds the value of whichever
			// switch was toggled last.
			AppConfig.setConfig("appSettingLoginTipState",
					settingTipIsSelected1);
			break;
		case R.id.setting_pay_private_doctor:

			// The preset-fee popup opens only while the service is on; otherwise a toast asks the
			// user to turn it on first.
			if (serviceSettingBean.getStatus() == 0) {
				initPopBottomWindow();
				commonPopWindowBottom.showPopWindow();
			} else {
				UIHelper.showToast(SettingActivity.this, "请先开启私人医生服务",
						Gravity.BOTTOM);
			}

			break;
		// 自定义按钮服务费设置
		case R.id.setting_all_by_myself:
			if (serviceSettingBean.getStatus() == 0) {
				// Custom fee dialog. Confirming with both inputs filled writes "<week>元/周
				// <month>元/月", the format saveSetting splits, and closes the dialog. If either
				// input is empty, a toast appears and the dialog stays open.
				final DoctorDialog.Builder builder = new DoctorDialog.Builder(SettingActivity.this);
				builder.setTitle("服务标准");

				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String mm1 = builder.getmessageOne();
								String mm2 = builder.getmessageTwo();
								if (!TextUtils.isEmpty(mm1)
										&& !TextUtils.isEmpty(mm2)) {
									set1.setText(mm1 + "元/周" + " " + mm2 + "元/月");
									dialog.dismiss();
								} else {
									UIHelper.showToast(SettingActivity.this,
											"请输入确切的数值", Gravity.CENTER);
								}

							}
						});
				builder.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			} else {
				UIHelper.showToast(SettingActivity.this, "请先开启私人医生服务",
						Gravity.BOTTOM);
			}
			break;
		case R.id.settingLoginTipImageButton3:

			boolean settingTipIsSelected2 = this.mLoginTipImageButton3
					.isSelected();
			// Turning extra appointments off calls initBg first, so every slot is 0 in the bean
			// before type becomes 0. It also empties and unfocuses the cost field. Turning it on
			// only sets type 1; the slots stay cleared until the user taps them.
			settingTipIsSelected2 = settingTipIsSelected2 ? false : true;
			mLoginTipImageButton3.setSelected(settingTipIsSelected2);

			if (settingTipIsSelected2) {
				serviceSettingBean.setType(1);
			} else {
				initBg();
				serviceSettingBean.setType(0);
				payEditText.setText(null);
				payEditText.clearFocus();
			}
			AppConfig.setConfig("appSettingLoginTipState",
					settingTipIsSelected2);
			break;
		// 只有打开后，才能点击
		case R.id.order_reminder_week1_am:

			// Every half-day case follows this pattern. With type 0 it only shows a toast.
			// Otherwise it repaints from the old flag, then flips the flag and the bean value.
			// Example: Monday morning with the flag false is painted, the flag becomes true and
			// the bean gets 1. A second tap clears the background and writes 0.
			if (serviceSettingBean.getType() == 0) {
				UIHelper.showToast(SettingActivity.this, "请先开启预约加号服务",
						Gravity.BOTTOM);
			} else {
				setBackground(weekOne, weekOneAm, mondayMorningSelected);
				if (mondayMorningSelected) {
					mondayMorningSelected = false;
					serviceSettingBean.setMondaymorning(0);
				} else {
					mondayMorningSelected = true;
					serviceSettingBean.setMondaymorning(1);
				}
			}
			break;
		case R.id.order_reminder_week2_am:

			if (serviceSettingBean.getType() == 0) {
				UIHelper.showToast(SettingActivity.this, "请先开启预约加号服务",
						Gravity.BOTTOM);
			} else {
				setBackground(weekTwo, weekTwoAm, tuesdayMorningSelected);
				if (tuesdayMorningSelected) {
					tuesdayMorningSelected = false;
					serviceSettingBean.setTuesdaymoring(0);
				} else {
					tuesdayMorningSelected = true;
					serviceSettingBean.setTuesdaymoring(1);
				}
			}
			break;
		case R.id.order_reminder_week3_am:

			if (serviceSettingBean.getType() == 0) {
				UIHelper.showToast(SettingActivity.this, "请先开启预约加号服务",
						Gravity.BOTTOM);
			} else {
				setBackground(weekThree, weekThreeAm,
						wednesdayMorningSelected);
				if (wednesdayMorningSelected) {
					wednesdayMorningSelected = false;
					serviceSettingBean.setWednesdaymorning(0);
				} else {
					wednesdayMorningSelected = true;
					serviceSettingBean.setWednesdaymorning(1);
				}
			}
			break;
		case R.id.order_reminder_week4_am:

			if (serviceSettingBean.getType() == 0) {
				UIHelper.showToast(SettingActivity.this, "请先开启预约加号服务",
						Gravity.BOTTOM);
			} else {
				setBackground(weekFour, weekFourAm, thursdayMorningSelected);
				if (thursdayMorningSelected) {
					thursdayMorningSelected = false;
					serviceSettingBean.setThursdaymorning(0);
				} else {
					thursdayMorningSelected = true;
					serviceSettingBean.setThursdaymorning(1);
				}
			}
			break;
		case R.id.order_reminder_week5_am:

			if (serviceSettingBean.getType() == 0) {
				UIHelper.showToast(SettingActivity.this, "请先开启预约加号服务",
						Gravity.BOTTOM);
			} else {
				setBackground(weekFive, weekFiveAm, fridayMorningSelected);
				if (fridayMorningSelected) {
					fridayMorningSelected = false;
					serviceSettingBean.setFridaymoring(0);
				} else {
					fridayMorningSelected = true;
					serviceSettingBean.setFridaymoring(1);
				}
			}

			break;
		case R.id.order_reminder_week6_am:

			if (serviceSettingBean.getType() == 0) {
				UIHelper.showToast(SettingActivity.this, "请先开启预约加号服务",
						Gravity.BOTTOM);
			} else {
				setBackground(weekSix, weekSixAm, saturdayMorningSelected);
				if (saturdayMorningSelected) {
					saturdayMorningSelected = false;
					serviceSettingBean.setSaturdaymoring(0);
				} else {
					saturdayMorningSelected = true;
					serviceSettingBean.setSaturdaymoring(1);
				}
			}
			break;
		case R.id.order_reminder_week7_am:

			if (serviceSettingBean.getType() == 0) {
				UIHelper.showToast(SettingActivity.this, "请先开启预约加号服务",
						Gravity.BOTTOM);
			} else {
				setBackground(weekSeven, weekSevenAm, sundayMorningSelected);
				if (sundayMorningSelected) {
					sundayMorningSelected = false;
					serviceSettingBean.setSundaymoring(0);
				} else {
					sundayMorningSelected = true;
					serviceSettingBean.setSundaymoring(1);

				}
			}

			break;
		// pm
		case R.id.order_reminder_week1_pm:

			// The afternoon cases repeat the morning logic for the Pm views and the *afternoon
			// bean fields, with the same type-0 guard.
			if (serviceSettingBean.getType() == 0) {
				UIHelper.showToast(SettingActivity.this, "请先开启预约加号服务",
						Gravity.BOTTOM);
			} else {
				setBackground(weekOne, weekOnePm, mondayAfternoonSelected);
				if (mondayAfternoonSelected) {
					mondayAfternoonSelected = false;
					serviceSettingBean.setMondayafternoon(0);
				} else {
					mondayAfternoonSelected = true;
					serviceSettingBean.setMondayafternoon(1);
				}
			}

			break;
		case R.id.order_reminder_week2_pm:

			if (serviceSettingBean.getType() == 0) {
				UIHelper.showToast(SettingActivity.this, "请先开启预约加号服务",
						Gravity.BOTTOM);
			} else {
				setBackground(weekTwo, weekTwoPm, tuesdayAfternoonSelected);
				if (tuesdayAfternoonSelected) {
					tuesdayAfternoonSelected = false;
					serviceSettingBean.setTuesdayafternoon(0);
				} else {
					tuesdayAfternoonSelected = true;
					serviceSettingBean.setTuesdayafternoon(1);
				}
			}

			break;
		case R.id.order_reminder_week3_pm:

			if (serviceSettingBean.getType() == 0) {
				UIHelper.showToast(SettingActivity.this, "请先开启预约加号服务",
						Gravity.BOTTOM);
			} else {
				setBackground(weekThree, weekThreePm,
						wednesdayAfternoonSelected);
				if (wednesdayAfternoonSelected) {
					wednesdayAfternoonSelected = false;
					serviceSettingBean.setWednesdayafternoon(0);
				} else {
					wednesdayAfternoonSelected = true;
					serviceSettingBean.setWednesdayafternoon(1);
				}
			}
			break;
		case R.id.order_reminder_week4_pm:

			if (serviceSettingBean.getType() == 0) {
				UIHelper.showToast(SettingActivity.this, "请先开启预约加号服务",
						Gravity.BOTTOM);
			} else {
				setBackground(weekFour, weekFourPm,
						thursdayAfternoonSelected);
				if (thursdayAfternoonSelected) {
					thursdayAfternoonSelected = false;
					serviceSettingBean.setThursdayafternoon(0);
				} else {
					thursdayAfternoonSelected = true;
					serviceSettingBean.setThursdayafternoon(1);
				}
			}
			break;
		case R.id.order_reminder_week5_pm:

			if (serviceSettingBean.getType() == 0) {
				UIHelper.showToast(SettingActivity.this, "请先开启预约加号服务",
						Gravity.BOTTOM);
			} else {
				setBackground(weekFive, weekFivePm, fridayAfternoonSelected);
				if (fridayAfternoonSelected) {
					fridayAfternoonSelected = false;
					serviceSettingBean.setFridayafternoon(0);
				} else {
					fridayAfternoonSelected = true;
					serviceSettingBean.setFridayafternoon(1);
				}
			}
			break;
		case R.id.order_reminder_week6_pm:

			if (serviceSettingBean.getType() == 0) {
				UIHelper.showToast(SettingActivity.this, "请先开启预约加号服务",
						Gravity.BOTTOM);
			} else {
				setBackground(weekSix, weekSixPm, saturdayAfternoonSelected);
				if (saturdayAfternoonSelected) {
					saturdayAfternoonSelected = false;
					serviceSettingBean.setSaturdayafternoon(0);
				} else {
					saturdayAfternoonSelected = true;
					serviceSettingBean.setSaturdayafternoon(1);
				}
			}
			break;
		case R.id.order_reminder_week7_pm:

			if (serviceSettingBean.getType() == 0) {
				UIHelper.showToast(SettingActivity.this, "请先开启预约加号服务",
						Gravity.BOTTOM);
			} else {
				setBackground(weekSeven, weekSevenPm, sundayAfternoonSelected);
				if (sundayAfternoonSelected) {
					sundayAfternoonSelected = false;
					serviceSettingBean.setSundayafternoon(0);
				} else {
					sundayAfternoonSelected = true;
					serviceSettingBean.setSundayafternoon(1);
				}
			}
			break;
		default:
			break;
		}
	}

	private void initPopBottomWindow() {
		// The popup rows come from LocalListData.settingPay(). A new adapter and a new popup are
		// built on every open, so no state carries over between openings.
		commonObjectAdapter = new CommonObjectAdapter(
				LocalListData.settingPay());
		commonObjectAdapter
				.setCommonAdapterCallBack(new CommonObjectAdapter.CommonAdapterCallBack() {
					// A field of the callback that is reassigned on every getItemView call. It
					// holds the holder for the row currently being bound.
					ViewHolder holder;

					@Override
					public View getItemView(List<Object> data, int position,
							View convertView, ViewGroup parent) {
						ListViewItem item = (ListViewItem) data.get(position);
						if (convertView == null) {
							convertView = getLayoutInflater()
									.inflate(
											R.layout.item_listview_popup_window_textview,
											null);
							holder = new ViewHolder();
							holder.textView = (TextView) convertView
									.findViewById(R.id.item_listview_popup_window_textview_name);
							convertView.setTag(holder);
						} else {
							holder = (ViewHolder) convertView.getTag();
						}
						// Row 0 is drawn gray and row 5 red. Other rows keep the text color from
						// the item layout.
						if (position == 0) {
							holder.textView
									.setTextColor(getResources()
											.getColor(
													R.color.color_text_gray));
						}
						if (position == 5) {
							holder.textView.setTextColor(getResources()
									.getColor(com.zalvilix.lib.R.color.color_red));
						}
						holder.textView.setText(item.getTitle());
						return convertView;
					}

					class ViewHolder {
						TextView textView;
					}
				});
		commonPopWindowBottom = new CommonPopWindowBottom(this);
		commonPopWindowBottom.setCommonObjectAdapter(commonObjectAdapter);
		commonPopWindowBottom
				.setCommonPopWindowCallBack(new CommonPopWindowBottom.ICommonPopWindowCallBack() {
					@Override
					public void onCommonPopWindowItemClick(int index) {
						// Index 1 picks free, and indexes 2–4 write preset prices in the set1
						// format: 2 gives "18元/周 68元/月". Index 5 only closes the popup. Index 0
						// and any other index do nothing, and the popup stays open.
						switch (index) {
						case 1:// 免费
							set1.setText("免费");
							commonPopWindowBottom.close();
							break;
						case 2:// 18/68
							set1.setText("18元/周" + " " + "68元/月");
							commonPopWindowBottom.close();
							break;
						case 3:// 30/108
							set1.setText("30元/周" + " " + "108元/月");
							commonPopWindowBottom.close();
							break;
						case 4:// 50/188
							set1.setText("50元/周" + " " + "188元/月");
							commonPopWindowBottom.close();
							break;
						case 5:// 取消
							commonPopWindowBottom.close();
							break;
						default:
							break;
						}
					}

					@Override
					public void onDismiss() {

					}
				});
	}

	@Override
	public void RequestComplete(Object object, Object data) {

		// object is the tag given to WebApi, and data is passed unchanged as msg.obj. The handler
		// casts it to ServiceSettingBean for the load and to JsonResult for the save, so each tag
		// must arrive with its matching type.
		if (object.equals(REQUEST_SETTING_INFO)) {
			mHandler.obtainMessage(MESSAGE_SETTING_INFO_SUCCESS, data)
					.sendToTarget();
		}
		if (object.equals(REQUEST_MY_SETTING)) {
			mHandler.obtainMessage(MSG_GET_SETTING_SUCCESS, data)
					.sendToTarget();
		}
	}

	@Override
	public void RequestError(Object object, int errorId, String errorMessage) {

		// Only the tag is used. errorId and errorMessage are dropped, and the handler shows a
		// fixed parse-failure toast for both requests.
		if (object.equals(REQUEST_SETTING_INFO)) {
			mHandler.obtainMessage(MESSAGE_SETTING_INFO_FAIL).sendToTarget();
		}
		if (object.equals(REQUEST_MY_SETTING)) {
			mHandler.obtainMessage(MSG_GET_SETTING_FAIL).sendToTarget();
		}

	}
}
