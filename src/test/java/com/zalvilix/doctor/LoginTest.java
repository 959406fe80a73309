/*
 * Checks the login screen through AppDriver: reaching home, the profile-completion screen for a
 * doctor with no name, the refusals, and saved accounts. Each test creates its own doctor on the
 * server with newDoctor, so the accounts do not clash. Saved-account tests log in once, then
 * reopen LoginActivity with backAtLogin. They check its fields through the activity's
 * mUserEditText and mPwdEditText, as well as the LoginAccount records behind the drop-down.
 */
package com.zalvilix.doctor;

import android.content.Intent;
import android.view.View;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.zalvilix.doctor.data.db.LoginAccount;
import com.zalvilix.doctor.utils.LoginUtil;
import com.zalvilix.doctor_yuanwai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log-in: the agreement, right and wrong passwords, saved accounts. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Reads the latest toast, which is null when none has been shown.
	 */
	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void rightPasswordReachesHomeAndChat() {
		String mobile = AppDriver.newDoctor("pw1234", "周医生");
		EMChatManager.getInstance().logout(); // left logged in by an earlier test
		AppDriver app = AppDriver.loggedIn(mobile, "pw1234");
		assertEquals(IndexActivity.class, app.current.getClass());
		assertEquals("周医生", LoginUtil.getEnuoDoctor(app.current).name);
		// A right login also signs the chat client in.
		assertTrue(EMChat.getInstance().isLoggedIn());
	}

	@Test
	public void emptyNameGoesToProfileCompletion() {
		// A doctor created with an empty name is sent to profile completion, and the intent marks
		// that it came from login.
		String mobile = AppDriver.newDoctor("pw1234", "");
		AppDriver app = AppDriver.loggedIn(mobile, "pw1234");
		assertEquals(PerfectionDataActivity.class, app.current.getClass());
		assertTrue(app.current.getIntent().getBooleanExtra("loginEntry", false));
	}

	@Test
	public void refusedWithoutAgreementOrWithAWrongPassword() throws Exception {
		String mobile = AppDriver.newDoctor("pw1234", "吴医生");
		AppDriver app = AppDriver.atLogin();
		assertEquals(LoginActivity.class, app.current.getClass());
		app.type("userEdittext", mobile);
		app.type("pwdEdittext", "pw1234");
		// With the agreement box unticked, the login is refused with a toast, and the screen
		// stays.
		app.click("loginBtn");
		assertEquals(app.current.getString(R.string.login_activity_tusi_read_doctor_agreement), toast());
		assertEquals(LoginActivity.class, app.current.getClass());

		// the agreement the user is asked to read
		app.click("login_enuo_xieyi");
		assertEquals(DoctorProtocolActivity.class, app.current.getClass());
		assertEquals("file:///android_asset/protocol.html",
				shadowOf((android.webkit.WebView) app.find("protocol_webview")).getLastLoadedUrl());
		// Reads the asset itself, to check that the page loaded into the web view is the
		// agreement.
		InputStream page = app.current.getAssets().open("protocol.html");
		assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("医生服务协议"));
		app.current.onBackPressed();
		app.settle();

		// With the agreement ticked and the mobile number still filled in, only the wrong password
		// remains, so the error toast comes from the password check.
		app.click("loginCheckbox_doctor_treaty");
		app.type("pwdEdittext", "pw9999");
		app.click("loginBtn");
		assertEquals(app.current.getString(R.string.check_login_error), toast());
		assertEquals(LoginActivity.class, app.current.getClass());
		assertFalse(LoginUtil.checkIsLogin(app.current));
	}

	/**
	 * Asserts that the last login reached home, then opens the login screen again on top of it.
	 */
	private static LoginActivity backAtLogin(AppDriver app) {
		assertEquals(IndexActivity.class, app.current.getClass());
		app.start(LoginActivity.class, new Intent(app.current, LoginActivity.class));
		return (LoginActivity) app.current;
	}

	@Test
	public void savedAccountFillsTheFieldsAndCanBeDeleted() {
		String saved = AppDriver.newDoctor("pw5678", "郑医生");
		String unsaved = AppDriver.newDoctor("pw8765", "冯医生");
		AppDriver app = AppDriver.loggedIn(saved, "pw5678");
		LoginActivity login = backAtLogin(app);
		// The remember-password box is switched off, so the second doctor's password is not kept.
		app.click("loginCheckbox"); // remember password: off
		app.type("userEdittext", unsaved);
		app.type("pwdEdittext", "pw8765");
		app.click("loginCheckbox_doctor_treaty");
		app.click("loginBtn");
		login = backAtLogin(app);
		// The last-used mobile number is filled in, but its password stays empty because it was
		// not remembered.
		assertEquals(unsaved, login.mUserEditText.getText().toString());
		assertEquals("", login.mPwdEditText.getText().toString());

		app.click("loginNameMoreImgBtn");
		// Picking a saved account fills its remembered password; picking the unremembered one
		// below empties the password field.
		app.click(saved);
		assertEquals(saved, login.mUserEditText.getText().toString());
		assertEquals("pw5678", login.mPwdEditText.getText().toString());
		app.click("loginNameMoreImgBtn");
		app.click(unsaved);
		assertEquals("", login.mPwdEditText.getText().toString());

		app.click("loginNameMoreImgBtn");
		// The delete button is found in the same row as the account's text, and a confirmation
		// dialog follows.
		AppDriver.tap(((View) app.find(unsaved).getParent()).findViewById(R.id.login_name_more_delete_imgbtn));
		app.settle();
		app.click("lib_dialog_positive_button");
		assertNull(LoginAccount.getLoginAccount(unsaved));
		// The deleted account was the one shown, so the field is cleared and one saved account
		// remains.
		assertEquals("", login.mUserEditText.getText().toString());
		assertEquals(1, LoginAccount.getLoginAccountsList().size());
	}

	@Test
	public void deletingTheLastLoginsAccountForgetsItWhateverIsTyped() {
		String saved = AppDriver.newDoctor("pw4321", "韩医生");
		AppDriver app = AppDriver.loggedIn(saved, "pw4321");
		backAtLogin(app);
		// A different number is typed first, so the deletion below is tested apart from the
		// field's contents.
		app.type("userEdittext", "13900000000");
		app.click("loginNameMoreImgBtn");
		AppDriver.tap(((View) app.find(saved).getParent()).findViewById(R.id.login_name_more_delete_imgbtn));
		app.settle();
		app.click("lib_dialog_positive_button");
		// After reopening, both fields are empty, because the deleted account was the last one
		// used.
		app.start(LoginActivity.class, new Intent(app.current, LoginActivity.class));
		assertEquals("", ((LoginActivity) app.current).mUserEditText.getText().toString());
		assertEquals("", ((LoginActivity) app.current).mPwdEditText.getText().toString());
	}
}
