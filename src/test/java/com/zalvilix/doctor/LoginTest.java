package com.zalvilix.doctor;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.zalvilix.doctor.data.db.LoginAccount;
import com.zalvilix.doctor.utils.AppConfig;
import com.zalvilix.doctor.utils.DBHelper;
import com.zalvilix.doctor.utils.LoginUtil;
import com.zalvilix.doctor_yuanwai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log-in (issue 3): the agreement, right and wrong passwords, saved accounts. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private static int sSerial;

	/** A doctor only this test knows: a fresh mobile on the stand-in. */
	static String newDoctor(String password, String name) {
		String mobile = String.format("137%08d", (System.nanoTime() / 1000 + sSerial++) % 100000000);
		apiserver.ApiServer.startShared().addDoctor(mobile, password, name);
		return mobile;
	}

	private static AppDriver atLogin() {
		apiserver.ApiServer.startShared();
		DBHelper.checkDatabase(RuntimeEnvironment.getApplication());
		AppConfig.setConfig("appFirstUse", false);
		AppDriver app = new AppDriver();
		app.start(AppStartActivity.class, new Intent(Intent.ACTION_MAIN));
		assertEquals(LoginActivity.class, app.current.getClass());
		return app;
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void rightPasswordReachesHomeAndChat() {
		String mobile = newDoctor("pw1234", "周医生");
		EMChatManager.getInstance().logout(); // left logged in by an earlier test
		AppDriver app = AppDriver.loggedIn(mobile, "pw1234");
		assertEquals(IndexActivity.class, app.current.getClass());
		assertEquals("周医生", LoginUtil.getEnuoDoctor(app.current).name);
		assertTrue(EMChat.getInstance().isLoggedIn());
	}

	@Test
	public void emptyNameGoesToProfileCompletion() {
		String mobile = newDoctor("pw1234", "");
		AppDriver app = AppDriver.loggedIn(mobile, "pw1234");
		assertEquals(PerfectionDataActivity.class, app.current.getClass());
		assertTrue(app.current.getIntent().getBooleanExtra("loginEntry", false));
	}

	@Test
	public void refusedWithoutAgreementOrWithAWrongPassword() throws Exception {
		String mobile = newDoctor("pw1234", "吴医生");
		AppDriver app = atLogin();
		app.type("userEdittext", mobile);
		app.type("pwdEdittext", "pw1234");
		app.click("loginBtn");
		assertEquals(app.current.getString(R.string.login_activity_tusi_read_doctor_agreement), toast());
		assertEquals(LoginActivity.class, app.current.getClass());

		// the agreement the user is asked to read
		app.click("login_enuo_xieyi");
		assertEquals(DoctorProtocolActivity.class, app.current.getClass());
		assertEquals("file:///android_asset/protocol.html",
				shadowOf((android.webkit.WebView) app.find("protocol_webview")).getLastLoadedUrl());
		InputStream page = app.current.getAssets().open("protocol.html");
		assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("医生服务协议"));
		app.current.onBackPressed();
		app.settle();

		app.click("loginCheckbox_doctor_treaty");
		app.type("pwdEdittext", "pw9999");
		app.click("loginBtn");
		assertEquals(app.current.getString(R.string.check_login_error), toast());
		assertEquals(LoginActivity.class, app.current.getClass());
		assertFalse(LoginUtil.checkIsLogin(app.current));
	}

	/** The row of the saved-accounts drop-down that shows that name. */
	private static View accountRow(LoginActivity login, String name) {
		ListView list = (ListView) login.mPop.getContentView().findViewById(R.id.login_name_more_listview);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (((TextView) row.findViewById(R.id.login_name_more_tv)).getText().toString().equals(name))
				return row;
		}
		throw new AssertionError("no saved account " + name);
	}

	private static LoginActivity backAtLogin(AppDriver app) {
		assertEquals(IndexActivity.class, app.current.getClass());
		app.start(LoginActivity.class, new Intent(app.current, LoginActivity.class));
		return (LoginActivity) app.current;
	}

	@Test
	public void savedAccountFillsTheFieldsAndCanBeDeleted() {
		String saved = newDoctor("pw5678", "郑医生");
		String unsaved = newDoctor("pw8765", "冯医生");
		AppDriver app = AppDriver.loggedIn(saved, "pw5678");
		LoginActivity login = backAtLogin(app);
		app.click("loginCheckbox"); // remember password: off
		app.type("userEdittext", unsaved);
		app.type("pwdEdittext", "pw8765");
		app.click("loginCheckbox_doctor_treaty");
		app.click("loginBtn");
		login = backAtLogin(app);
		assertEquals(unsaved, login.mUserEditText.getText().toString());
		assertEquals("", login.mPwdEditText.getText().toString());

		app.click("loginNameMoreImgBtn");
		accountRow(login, saved).findViewById(R.id.login_name_more_layout).performClick();
		app.settle();
		assertEquals(saved, login.mUserEditText.getText().toString());
		assertEquals("pw5678", login.mPwdEditText.getText().toString());
		app.click("loginNameMoreImgBtn");
		accountRow(login, unsaved).findViewById(R.id.login_name_more_layout).performClick();
		app.settle();
		assertEquals("", login.mPwdEditText.getText().toString());

		app.click("loginNameMoreImgBtn");
		accountRow(login, unsaved).findViewById(R.id.login_name_more_delete_imgbtn).performClick();
		app.settle();
		app.click("lib_dialog_positive_button");
		assertNull(LoginAccount.getLoginAccount(unsaved));
		assertEquals("", login.mUserEditText.getText().toString());
		assertEquals(1, LoginAccount.getLoginAccountsList().size());
	}
}
