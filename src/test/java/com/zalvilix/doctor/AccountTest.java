/*
 * Drives the app's Account tab through AppDriver: each test logs in a newly created doctor, seeds
 * data on the local API server from apiserver.ApiServer, then clicks through the screens. Results
 * are checked in three places: the latest toast, the current activity and its views, and what the
 * server holds afterwards. The tests cover contact-info saving, logout with and without a network,
 * system messages, evaluation filters, cache clearing, password change, feedback, and the About
 * screen. Each test starts from its own doctor, so no test depends on another's state.
 */
package com.zalvilix.doctor;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChat;
import com.zalvilix.doctor.core.Setting;
import com.zalvilix.doctor.utils.LoginUtil;
import com.zalvilix.doctor.utils.SdLocal;
import com.zalvilix.doctor_yuanwai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Account tab: contact info and log-out, messages, evaluations, settings, feedback, About. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Every seeding or reading call goes through this, so the data the app fetches is whatever
	 * these calls put on that server.
	 */
	private static apiserver.ApiServer server() {
		return apiserver.ApiServer.startShared();
	}

	/** A fresh doctor logged in, on the Account tab. */
	private static AppDriver account(String password) {
		// The name is the display name given to the new doctor; the final click opens the fourth
		// tab, the Account tab.
		AppDriver app = AppDriver.loggedIn(AppDriver.newDoctor(password, "孙医生"), password);
		app.click("index_btn_04_index");
		return app;
	}

	/**
	 * Server seeding is keyed by this id, read from the app's own stored login, so seeded data
	 * belongs to the doctor shown on screen.
	 */
	private static String doctorId(AppDriver app) {
		return LoginUtil.getLoginDoctorId(app.current);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Settling after the back press lets the screen underneath resume before the next click or
	 * lookup.
	 */
	private static void back(AppDriver app) {
		app.current.onBackPressed();
		app.settle();
	}

	@Test
	public void contactInfoIsSavedThenLogOutLandsOnLogin() {
		AppDriver app = account("pw1234");
		// The QQ field is edited through an input dialog and saved by topbarRightTV; reopening the
		// screen proves the value came back rather than staying in memory.
		app.click("my_account_layout");
		app.click("account_qq_layout");
		app.type("widget_input_dialog_edit", "778899");
		app.click("确定");
		app.click("topbarRightTV");
		assertEquals(app.current.getString(R.string.save_accountinfo_success_info), toast());
		back(app);
		app.click("my_account_layout");
		assertEquals("778899", ((TextView) app.find("qq_textView")).getText().toString());

		assertTrue(EMChat.getInstance().isLoggedIn());
		// a logout that fails for want of a network leaves the doctor logged in, chat included
		ConnectivityManager connectivity = (ConnectivityManager) app.current.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The live network info is kept so the second, successful logout can run with it restored.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network the logout request cannot be made, so the app must stay on
		// MyAccountActivty with both logins intact.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		app.click("accountinfo_logout_button");
		app.click("lib_dialog_positive_button");
		assertEquals(MyAccountActivty.class, app.current.getClass());
		assertTrue(LoginUtil.checkIsLogin(app.current));
		assertTrue(EMChat.getInstance().isLoggedIn());
		// Once the network is restored, the same two clicks log out fully: LoginActivity opens and
		// the chat login is gone too.
		shadowOf(connectivity).setActiveNetworkInfo(network);
		app.click("accountinfo_logout_button");
		app.click("lib_dialog_positive_button");
		assertEquals(LoginActivity.class, app.current.getClass());
		assertFalse(LoginUtil.checkIsLogin(app.current));
		assertFalse(EMChat.getInstance().isLoggedIn());
	}

	/** The message row showing that title. */
	private static ViewGroup row(AppDriver app, String title) {
		// Only the list's attached children are scanned, so the wanted title must be on screen; a
		// miss fails with every visible text in the message.
		ListView list = (ListView) app.find("message_list_view");
		for (int i = 0; i < list.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) list.getChildAt(i);
			if (((TextView) row.findViewById(R.id.item_message_info_tv)).getText().toString().equals(title))
				return row;
		}
		throw new AssertionError("no message " + title + ": " + app.texts());
	}

	/** Swipes a row to the left with a finger until its menu shows, and taps menu item `index`. */
	private static void swipeAndTap(AppDriver app, ViewGroup row, int index) {
		View list = app.find("message_list_view");
		// The touch runs along the row's vertical centre and starts 5 px inside the list's right
		// edge.
		float y = row.getTop() + row.getHeight() / 2f;
		float x = list.getWidth() - 5;
		// Ten moves of 25 px, 10 ms apart, carry the finger 250 px left in 100 ms, and the up
		// event lands at x - 250 at 120 ms. For example, on a list 480 px wide the finger goes
		// from 475 to 225.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x - 25 * i, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 250, y, 0));
		// Once the swipe settles, the row's second child holds the revealed menu buttons: the
		// tests use index 0 to mark a message read and index 1 to delete it.
		app.settle();
		((ViewGroup) row.getChildAt(1)).getChildAt(index).performClick();
		app.settle();
	}

	@Test
	public void deleteAMessage() {
		AppDriver app = account("pw1234");
		// Two messages are seeded so the test can show that deleting one leaves the other in
		// place.
		server().addSysMessage(doctorId(app), "出诊时间调整", "下周一起门诊改到下午。");
		server().addSysMessage(doctorId(app), "结算说明", "本月结算已完成。");
		app.click("my_message_layout");
		swipeAndTap(app, row(app, "出诊时间调整"), 1);
		List<String> shown = app.texts();
		assertFalse(shown.toString(), shown.contains("出诊时间调整"));
		assertTrue(shown.contains("结算说明"));
		back(app);
		// Reopening the list reloads it from the server, so the deletion must have reached the
		// server, not just the adapter.
		app.click("my_message_layout");
		assertFalse(app.texts().contains("出诊时间调整"));
	}

	@Test
	public void markReadOpenReadAllAndDeleteAll() {
		AppDriver app = account("pw1234");
		server().addSysMessage(doctorId(app), "认证提醒", "请补充执业证书。");
		// The returned id must appear in the detail page URL checked below.
		String id = server().addSysMessage(doctorId(app), "服务升级", "问答服务新增图片。");
		app.click("my_message_layout");
		swipeAndTap(app, row(app, "认证提醒"), 0);
		// An unread message shows item_message_read_img; marking the first message hides the image
		// on that row only, and the second row stays unread.
		assertEquals(View.GONE, row(app, "认证提醒").findViewById(R.id.item_message_read_img).getVisibility());
		assertEquals(View.VISIBLE, row(app, "服务升级").findViewById(R.id.item_message_read_img).getVisibility());

		app.click("服务升级");
		assertEquals(MessageDetailActivity.class, app.current.getClass());
		// The detail screen loads a web page built from the base URL plus the message id.
		assertEquals(Setting.JEECG_BASE_URL + "jeecgnormal/dBDoctorDoctGroupMessageController.do?MessageDetail&id=" + id,
				shadowOf((android.webkit.WebView) app.find("message_detail_webview")).getLastLoadedUrl());
		back(app);

		// The top-bar menu offers "mark all read" and "delete all"; both are used here without
		// reopening the menu.
		app.click("topbarRightTV");
		app.click("pop_window_message_read");
		assertEquals("标为已读成功！", toast());
		assertEquals(View.GONE, row(app, "服务升级").findViewById(R.id.item_message_read_img).getVisibility());
		app.click("pop_window_message_del"); // the menu stays open
		assertEquals("删除成功！", toast());
		back(app);
		app.click("my_message_layout");
		// After deleting everything, reopening the list shows the empty-state layout.
		assertTrue(app.find("message_re_layout_no_data").isShown());
	}

	@Test
	public void evaluationTabsFilterByLevel() {
		AppDriver app = account("pw1234");
		String id = doctorId(app);
		// Levels 5 and 4 count as good, 3 as middle and 1 as bad, giving the tab labels 好评2, 中评1
		// and 差评1.
		server().addEvaluation(id, 5, "解答很耐心", "13900001111");
		server().addEvaluation(id, 4, "回复及时", "13900002222");
		server().addEvaluation(id, 3, "一般般", "13900003333");
		server().addEvaluation(id, 1, "等了很久", "13900004444");
		app.click("evaluate_me_layout");
		List<String> shown = app.texts();
		// The first tab lists only the two good evaluations; "1111" is the last four digits of the
		// first evaluator's phone number.
		assertTrue(shown.toString(), shown.containsAll(List.of("好评2", "中评1", "差评1", "解答很耐心", "回复及时", "1111")));
		assertFalse(shown.contains("一般般") || shown.contains("等了很久"));
		// Tapping my_evaluate_good_textview lists only the level-3 evaluation;
		// my_evaluate_low_textview then lists only the level-1 one.
		app.click("my_evaluate_good_textview");
		shown = app.texts();
		assertTrue(shown.contains("一般般"));
		assertFalse(shown.contains("解答很耐心") || shown.contains("等了很久"));
		app.click("my_evaluate_low_textview");
		shown = app.texts();
		assertTrue(shown.contains("等了很久"));
		assertFalse(shown.contains("一般般") || shown.contains("回复及时"));
	}

	@Test
	public void clearTheCacheAndChangeThePassword() throws Exception {
		AppDriver app = account("old123");
		// An empty file is planted in the CacheImage directory so there is something for the clear
		// to remove.
		File cache = new File(SdLocal.getEnuoDoctorRootPath(), "CacheImage");
		cache.mkdirs();
		new FileOutputStream(new File(cache, "head.png")).close();
		app.click("my_setting_layout");
		app.click("setting_clear_info_layout");
		app.click("lib_dialog_positive_button");
		// Clearing must delete the directory itself, and the size label then reads "0KB".
		assertEquals("清除缓存文件成功", toast());
		assertEquals("0KB", ((TextView) app.find("setting_clear_textView")).getText().toString());
		assertFalse(cache.exists());

		app.click("setting_modyfi_pw_layout");
		// A wrong old password is rejected with a toast, and the user stays on the change screen
		// with the new-password fields still filled.
		app.type("changepassword_old_password_edittext", "nope12");
		app.type("changepassword_new_password_edittext", "new456");
		app.type("changepassword_affirm_password_edittext", "new456");
		app.click("changepassword_submit_button");
		assertEquals(app.current.getString(R.string.setting_old_password_error), toast());
		assertEquals(ModifyPasswordActivity.class, app.current.getClass());
		// Only the old password field is corrected; a successful change logs the doctor out to
		// LoginActivity.
		app.type("changepassword_old_password_edittext", "old123");
		app.click("changepassword_submit_button");
		assertEquals(LoginActivity.class, app.current.getClass());
		assertFalse(LoginUtil.checkIsLogin(app.current));

		// The agreement checkbox is ticked before logging in; the old password now fails and the
		// new one opens IndexActivity.
		app.click("loginCheckbox_doctor_treaty");
		app.type("pwdEdittext", "old123");
		app.click("loginBtn");
		assertEquals(app.current.getString(R.string.check_login_error), toast());
		app.type("pwdEdittext", "new456");
		app.click("loginBtn");
		assertEquals(IndexActivity.class, app.current.getClass());
	}

	@Test
	public void feedbackReachesTheStandIn() {
		AppDriver app = account("pw1234");
		app.click("feedback_to_me_layout");
		// Submitting with an empty field only shows a prompt toast.
		app.click("feedback_button");
		assertEquals("请输入您的意见和建议", toast());
		// The '&' in the text must survive the request, because the server's stored copy is
		// compared whole.
		String text = "希望增加夜间模式 & 字号调节";
		app.type("feedback_edittext", text);
		app.click("feedback_button");
		assertEquals("提交成功", toast());
		assertEquals(IndexActivity.class, app.current.getClass());
		assertEquals(text, server().lastFeedback(doctorId(app)));
	}

	@Test
	public void aboutOffersAnUpdateAndCallsSupport() {
		AppDriver app = account("pw1234");
		app.click("about_doctor_layout");
		// The server now reports version 200, so the check offers an update dialog that the test
		// dismisses.
		server().setVersion(200, false, "修复已知问题");
		try {
			app.click("checkUpdateLayout");
			assertTrue(app.texts().contains(app.current.getString(R.string.sw_update_now_tittle)));
			app.click("lib_dialog_negative_button");
		} finally {
			// The finally block resets the version even if an assertion fails, so the next check
			// reports no update.
			server().setVersion(0, false, "");
		}
		app.click("checkUpdateLayout");
		assertEquals(app.current.getString(R.string.check_update_no), toast());

		// Inside the help screen the row with id setting_modyfi_pw_layout opens a call dialog;
		// confirming it starts an ACTION_CALL intent.
		app.click("help_Layout");
		app.click("setting_modyfi_pw_layout");
		app.find("lib_dialog_positive_button").performClick();
		Intent call = shadowOf(app.current).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-555-0100", call.getDataString());
	}
}
