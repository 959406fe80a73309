/*
 * Hosts the app's main screen, where four bottom buttons switch among four fragments declared in
 * the layout and only one is visible at a time. On creation it logs into the chat service if
 * needed, starts a silent version check and requests the doctor's authority record. Both answers
 * come back through RequestComplete or RequestError and are forwarded to mHandler, whose
 * handleMessage shows update dialogs or toasts and picks the starting tab. showFragment is where
 * button styles are reset, the chosen button is highlighted and the hide/show transaction is
 * committed; tempIndex lets it skip a tab that is already current.
 */
package com.zalvilix.doctor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.zalvilix.doctor.core.WebApi;
import com.zalvilix.doctor.data.net.EnuoDoctor;
import com.zalvilix.doctor.data.net.OuthorityBean;
import com.zalvilix.doctor.data.net.VersionInfo;
import com.zalvilix.doctor.fragment.IndexFragmentClient;
import com.zalvilix.doctor.fragment.IndexFragmentPatient;
import com.zalvilix.doctor.utils.AppConfig;
import com.zalvilix.doctor.utils.AppVesionUpdate;
import com.zalvilix.doctor.utils.DBHelper;
import com.zalvilix.doctor.utils.LoginUtil;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.BaseFragmentActivity;
import com.zalvilix.lib.config.AppManager;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.LogUtilBase;

@SuppressLint("ResourceAsColor")
public class IndexActivity extends BaseFragmentActivity implements
		AsyncRequest, View.OnClickListener {
	/**
	 * Message codes for mHandler. The request tag strings are passed to WebApi and compared in
	 * RequestComplete and RequestError to tell the two requests apart.
	 */
	private static final int MSG_GET_OUTHORITY_LIST_SUCCESS = 105;
	private static final String REQUEST_GET_OUTHORITY_LIST = "REQUEST_GET_OUTHORITY_LIST";
	private final int MSG_CHECK_DOCTOR_NO = 8;
	private final int MSG_CHECK_DOCTOR_FAIL = 9;
	private final int MSG_CHECK_DOCTOR_YES = 10;

	private static final String REQUEST_CHECK_APP_DOCTOR = "request_check_app_doctor";

	/**
	 * Public static flag. onClick sets it true when the clinic tab (button 3) is tapped and false
	 * on the other tabs.
	 */
	public static boolean isRefresh = false;
	private Button btn01, btn02, btn03, btn04;
	private Drawable drawable;
	private FragmentManager fManager;
	// 标识当前自己哪个Fragment是选中的
	private int tempIndex = 0;
	// 设置fManager默认进入的Fragment
	private int fragmentype = 3;
	/**
	 * onRestart restores the recorded tab only while this is false.
	 */
	private boolean loged = false;

	private Fragment fm01, fm02, fm03, fm04;

	/**
	 * Derived from the authority record in handleMessage. If any of these or expertor is true, tab
	 * 1 becomes the start tab; otherwise tab 3 does.
	 */
	private boolean responder, privater, order;
	private OuthorityBean outhorityBean;
	private boolean expertor; // 是否是专家门诊医生
	private boolean unAuth; // 智能分配没有权限要关闭到诊所界面
	/**
	 * Starts at 0, so the first back press always shows the exit toast.
	 */
	private long exitTime; // 按两次返回键退出

	/**
	 * Set in onCreate to the latest instance; the handler uses it as the Context for toasts and
	 * the update dialog.
	 */
	private static IndexActivity instance;

	// 是否需要提示
	private boolean mCheckUpdateNeedToast = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		instance = this;
		/** 用来判断环信账号是否登陆成功 */
		if (!EMChat.getInstance().isLoggedIn()) {// 判断是否已经登陆

			// The chat account id is the logged-in doctor's id with a "_doct" suffix, so doctor
			// 123 logs in as "123_doct".
			String userId = LoginUtil.getEnuoDoctor(instance).doctorId + "_doct";

			EMChatManager.getInstance().login(userId, "CHAT_PASSWORD_PLACEHOLDER", new EMCallBack() {
				@Override
				public void onSuccess() {
					// Groups and conversations are loaded only after a successful login. A failure
					// is only logged, and the screen carries on without chat data.
					runOnUiThread(new Runnable() {
						public void run() {
							// ** 第一次登录或者之前logout后再登录，加载所有本地群和回话
							// ** manually load all local groups and
							// conversations in case we are auto login
							EMGroupManager.getInstance().loadAllGroups();
							EMChatManager.getInstance().loadAllConversations();
							LogUtilBase.LogD("main", "登陆聊天服务器成功！");
						}
					});
				}

				@Override
				public void onProgress(int progress, String status) {

				}

				@Override
				public void onError(int code, String message) {
					LogUtilBase.LogD("main", "登陆聊天服务器失败！");
				}
			});

		}
		// Silent check: passing false shows no start toast and leaves mCheckUpdateNeedToast
		// unchanged, so "no update" and failure results stay quiet unless an earlier call passed
		// true.
		checkAppUpdate(false);
		init();
		initBtn();
		// The fragment references must be set before initData and showFragment run, since
		// showFragment hides and shows them and the authority response calls it again later.
		fManager = getSupportFragmentManager();
		fm01 = fManager.findFragmentById(R.id.fragment_1_index);
		fm02 = fManager.findFragmentById(R.id.fragment_2_index);
		fm03 = fManager.findFragmentById(R.id.fragment_3_index);
		fm04 = fManager.findFragmentById(R.id.fragment_4_index);
		initData();
		// Selects tab 1 first and sets tempIndex to 1; the authority response may then move to tab
		// 3.
		showFragment(1);

		drawable = getResources().getDrawable(R.drawable.sev_icon_on);
		btn01.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null,
				null);
		btn01.setTextColor(Color.parseColor("#1bde9c"));

	}

	public static IndexActivity getInstance() {
		return instance;
	}

	/**
	 * Shows a progress dialog, then requests the authority record for the logged-in doctor. The
	 * dialog is hidden both on the success message and in RequestError.
	 */
	private void initData() {
		showProgressDialog(false);
		EnuoDoctor enuoDoctor = LoginUtil.getEnuoDoctor(this);
		WebApi.getOuthority(enuoDoctor.doctorId, this,
				REQUEST_GET_OUTHORITY_LIST);
	}

	private void init() {
		btn01 = (Button) findViewById(R.id.index_btn_01_index);
		btn02 = (Button) findViewById(R.id.index_btn_02_index);
		btn03 = (Button) findViewById(R.id.index_btn_03_index);
		btn04 = (Button) findViewById(R.id.index_btn_04_index);
		btn01.setOnClickListener(this);
		btn02.setOnClickListener(this);
		btn03.setOnClickListener(this);
		btn04.setOnClickListener(this);

		// 记录程序第一次使用的相关数据
		boolean appFirstUse = AppConfig.getConfigBoolean("appFirstUse", true);
		if (appFirstUse) {
			AppConfig.setConfig("appFirstUse", false);
			AppConfig.setConfig("appCleanTime", System.currentTimeMillis());
			AppConfig.setConfig("appFirstTime", System.currentTimeMillis());
		}
		if (DBHelper.mIsUpgrade) {
			DBHelper.mIsUpgrade = false;
		}
	}

	/** 底部四个btn常态 */
	@SuppressLint("ResourceAsColor")
	private void initBtn() {
		// Puts all four buttons into their off icon and gray text. showFragment calls this before
		// highlighting one button, so only that button looks selected.
		drawable = getResources().getDrawable(R.drawable.sev_icon_off);
		btn01.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null,
				null);
		btn01.setTextColor(getResources().getColor(R.color.color_text_gray));

		drawable = getResources().getDrawable(R.drawable.ico_huanzhe_off);
		btn02.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null,
				null);
		btn02.setTextColor(getResources().getColor(R.color.color_text_gray));

		drawable = getResources().getDrawable(R.drawable.ico_zhensuo_off);
		btn03.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null,
				null);
		btn03.setTextColor(getResources().getColor(R.color.color_text_gray));

		drawable = getResources().getDrawable(R.drawable.icon_zhanghu_off);
		btn04.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null,
				null);
		btn04.setTextColor(getResources().getColor(R.color.color_text_gray));
	}

	/**
	 * With true, shows a start toast and sets mCheckUpdateNeedToast, which nothing here resets.
	 * Later "no update" and failure results therefore also toast; false leaves the flag as it was.
	 */
	public void checkAppUpdate(boolean isNeedToast) {
		if (isNeedToast) {
			mCheckUpdateNeedToast = isNeedToast;
			UIHelper.showToast(this, R.string.check_update_begin,
					Gravity.BOTTOM);
		}
		WebApi.getCheckAppVersion(this, REQUEST_CHECK_APP_DOCTOR);
	}

	/**
	 * Switches to tab 1 to 4 and does nothing when index equals tempIndex, so repeated taps
	 * neither re-commit transactions nor re-request patient data; other values match no case but
	 * still update tempIndex. Example: on tab 1, selecting 2 resets all buttons, highlights button
	 * 2, calls request(null) on the patient fragment, hides 1, 3 and 4, shows 2 and sets tempIndex
	 * to 2.
	 */
	private void showFragment(int index) {

		if (index != tempIndex) {
			switch (index) {
			case 1:
				initBtn();
				fragmentype = 1;
				drawable = getResources().getDrawable(R.drawable.sev_icon_on);
				btn01.setCompoundDrawablesWithIntrinsicBounds(null, drawable,
						null, null);
				btn01.setTextColor(Color.parseColor("#1bde9c"));

				// commitAllowingStateLoss does not throw if the activity's state was already
				// saved, for example when a handler message arrives in the background; such a
				// change can be lost on restore.
				fManager.beginTransaction().hide(fm02).hide(fm03).hide(fm04)
						.show(fm01).commitAllowingStateLoss();
				break;
			case 2:
				initBtn();
				fragmentype = 2;
				drawable = getResources().getDrawable(R.drawable.ico_huanzhe_on);
				btn02.setCompoundDrawablesWithIntrinsicBounds(null, drawable,
						null, null);
				btn02.setTextColor(Color.parseColor("#1bde9c"));
				// fm02 must be an IndexFragmentPatient or the cast throws. Its data is
				// re-requested on every switch to this tab.
				IndexFragmentPatient ifp = (IndexFragmentPatient) fm02;
				ifp.request(null);
				fManager.beginTransaction().hide(fm01).hide(fm03).hide(fm04)
						.show(fm02).commitAllowingStateLoss();
				break;
			case 3:
				initBtn();
				fragmentype = 3;
				drawable = getResources().getDrawable(R.drawable.ico_zhensuo_on);
				btn03.setCompoundDrawablesWithIntrinsicBounds(null, drawable,
						null, null);
				btn03.setTextColor(Color.parseColor("#1bde9c"));

				fManager.beginTransaction().hide(fm01).hide(fm02).hide(fm04)
						.show(fm03).commitAllowingStateLoss();
				break;
			case 4:
				initBtn();
				fragmentype = 4;
				drawable = getResources().getDrawable(R.drawable.icon_zhanghu_on);
				btn04.setCompoundDrawablesWithIntrinsicBounds(null, drawable,
						null, null);
				btn04.setTextColor(Color.parseColor("#1bde9c"));

				fManager.beginTransaction().hide(fm01).hide(fm02).hide(fm03)
						.show(fm04).commitAllowingStateLoss();
				break;

			}
			tempIndex = index;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return this new intent, so the unAuth extra is read from it
		// and not from the launching intent.
		setIntent(intent);
		Bundle extras = getIntent().getExtras();
		if (null != extras) {
			unAuth = extras.getBoolean("unAuth", false);
			// Only a true unAuth forces the clinic tab. An intent without extras, or with unAuth
			// false, leaves the current tab.
			if (unAuth) {
				showFragment(3);
				drawable = getResources().getDrawable(R.drawable.ico_zhensuo_on);
				btn03.setCompoundDrawablesWithIntrinsicBounds(null, drawable,
						null, null);
				btn03.setTextColor(Color.parseColor("#1bde9c"));
			}
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Re-shows the tab in fragmentype; because showFragment skips the current tab, this only
		// has an effect when fragmentype and tempIndex differ.
		if (!loged) {
			showFragment(fragmentype);
		}
	}

	@Override
	public void onClick(View v) {
		// Each tap records fragmentype so that onRestart can restore it. The clinic tab also
		// reloads its fragment through initData(false) on every tap, even when it is already
		// showing.
		switch (v.getId()) {
		case R.id.index_btn_01_index:
			isRefresh = false;
			fragmentype = 1;
			showFragment(1);
			break;
		case R.id.index_btn_02_index:
			isRefresh = false;
			fragmentype = 2;
			showFragment(2);
			break;
		case R.id.index_btn_03_index:
			isRefresh = true;
			fragmentype = 3;
			showFragment(3);
			IndexFragmentClient fragmentClient = (IndexFragmentClient) fm03;
			fragmentClient.initData(false);

			break;
		case R.id.index_btn_04_index:
			isRefresh = false;
			fragmentype = 4;
			showFragment(4);

			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: a press at 10000 ms toasts and stores 10000; a press at 11500 finishes the
			// activity, while one at 12500 toasts again. Returning true consumes the key so the
			// default back handling never runs.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void RequestComplete(Object requestId, Object result) {
		// An update is offered only for a non-null response whose msg is "ok" and whose version
		// exceeds this package's installed version code. A server version of 12 against installed
		// 11 posts MSG_CHECK_DOCTOR_YES with the info; 11 against 11 posts MSG_CHECK_DOCTOR_NO.
		if (requestId.equals(REQUEST_CHECK_APP_DOCTOR)) {
			VersionInfo versionInfo = (VersionInfo) result;
			if (versionInfo != null && versionInfo.msg.equals("ok")
					&& versionInfo.version > AppManager.getVersionCode(this,"com.zalvilix.doctor_yuanwai")) {
				Message msg = new Message();
				msg.obj = versionInfo;
				msg.what = MSG_CHECK_DOCTOR_YES;
				mHandler.sendMessage(msg);
			} else {

				mHandler.sendEmptyMessage(MSG_CHECK_DOCTOR_NO);
			}
		}
		// The authority result is forwarded unchanged, even if null; handleMessage does the cast
		// and the null checks.
		if (requestId.equals(REQUEST_GET_OUTHORITY_LIST)) {
			Message msg = mHandler.obtainMessage(
					MSG_GET_OUTHORITY_LIST_SUCCESS, result);
			msg.sendToTarget();
		}
	}

	@Override
	public void RequestError(Object requestId, int error_no,
			String error_message) {
		// A failed version check posts MSG_CHECK_DOCTOR_FAIL. A failed authority request only
		// hides the progress dialog and leaves tab 1 showing.
		if (requestId.equals(REQUEST_CHECK_APP_DOCTOR)) {
			mHandler.sendEmptyMessage(MSG_CHECK_DOCTOR_FAIL);
		}
		if (requestId.equals(REQUEST_GET_OUTHORITY_LIST)) {
			hideProgressDialog(false, false);
		}
	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CHECK_DOCTOR_NO:
				if (mCheckUpdateNeedToast) {
					UIHelper.showToast(instance, R.string.check_update_no,
							Gravity.CENTER);
				}
				break;
			case MSG_CHECK_DOCTOR_FAIL:
				if (mCheckUpdateNeedToast) {
					UIHelper.showToast(instance, R.string.check_update_fail,
							Gravity.CENTER);
				}
				break;
			case MSG_CHECK_DOCTOR_YES:
				AppVesionUpdate vesionUpdate = new AppVesionUpdate(instance);
				VersionInfo versionInfo = (VersionInfo) msg.obj;
				vesionUpdate.showUpdateVersionDialog(versionInfo);
				break;
			case MSG_GET_OUTHORITY_LIST_SUCCESS:
				hideProgressDialog(false, false);
				// The dialog is hidden first. If the record or any of its three fields is null,
				// the tab choice is skipped and the current tab stays.
				outhorityBean = (OuthorityBean) msg.obj;
				if (outhorityBean != null
						&& outhorityBean.getAnswer_state() != null
						&& outhorityBean.getStatus() != null
						&& outhorityBean.getType() != null) {
					// Example: answer_state "0", status "1" and type "0", with the on-duty flag
					// off, make all four flags false, so the screen switches to tab 3.
					responder = outhorityBean.getAnswer_state().equals("1");
					privater = outhorityBean.getStatus().equals("0");
					order = outhorityBean.getType().equals("1");
					expertor = LoginUtil.getEnuoDoctor(IndexActivity.this).isServiceDoctorZhiBan == EnuoDoctor.DOCTOR_ZHIBAN_ON;
					if (responder || privater || order || expertor) {
						showFragment(1);
						drawable = getResources().getDrawable(
								R.drawable.sev_icon_on);
						btn01.setCompoundDrawablesWithIntrinsicBounds(null,
								drawable, null, null);
						btn01.setTextColor(Color.parseColor("#1bde9c"));
					} else {
						showFragment(3);
						drawable = getResources().getDrawable(
								R.drawable.ico_zhensuo_on);
						btn03.setCompoundDrawablesWithIntrinsicBounds(null,
								drawable, null, null);
						btn03.setTextColor(Color.parseColor("#1bde9c"));
					}
				}
				break;
			}
		}
	};

}
