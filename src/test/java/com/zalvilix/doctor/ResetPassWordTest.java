/*
 * Robolectric tests of the forgotten-password flow: FindPassWord takes the mobile,
 * ObtainVerifyCode checks the SMS code and locks its resend button, ResetPassWord takes the new
 * password twice, and a later login shows which password works. Accounts come from
 * RegisterTest.registered. Codes come from the shared ApiServer's lastVerifyCode with "2" as the
 * second argument, where registration uses "1".
 */
package com.zalvilix.doctor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import apiserver.ApiServer;

import static com.zalvilix.doctor.RegisterTest.registered;
import static com.zalvilix.doctor.RegisterTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Reset a forgotten password with an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class ResetPassWordTest {

	@Test
	public void resetPasswordThenLogInWithTheNewOne() {
		String mobile = registered("abc123");
		AppDriver app = AppDriver.atLogin();
		app.click("forget_password");
		app.type("find_password_activity_layout_phone_edittext", mobile);
		app.click("find_password_activity_layout_submit_button");
		assertEquals(ObtainVerifyCodeActivity.class, app.current.getClass());
		// The code goes into the field whose id ends in phone_edittext; on this screen that field
		// takes the code.
		app.type("obtain_verify_code_activity_layout_get_verify_code_phone_edittext", ApiServer.startShared().lastVerifyCode(mobile, "2"));
		app.click("obtain_verify_code_activity_layout_submit_button");
		app.type("reset_password_activity_layout_password_edittext", "xyz789");
		app.type("reset_password_activity_layout_affirm_password_edittext", "xyz789");
		app.click("reset_password_activity_layout_submit_button");
		assertEquals(LoginActivity.class, app.current.getClass());
		app.logIn(mobile, "abc123");
		// The old password now fails, which shows the reset reached the server.
		assertEquals("账号或密码错误，登录失败", ShadowToast.getTextOfLatestToast());
		app.logIn(mobile, "xyz789");
		// A registered account still has no profile, so a good login lands on
		// PerfectionDataActivity, not home.
		assertEquals(PerfectionDataActivity.class, app.current.getClass());
	}

	/** An unknown mobile, a wrong code, the 120 s lock of the resend button, and the new password's rules. */
	@Test
	public void unknownMobileWrongCodeResendAndPasswordRules() {
		AppDriver app = AppDriver.atLogin();
		app.click("forget_password");
		app.type("find_password_activity_layout_phone_edittext", AppDriver.freshMobile());
		app.click("find_password_activity_layout_submit_button");
		assertEquals("该手机号尚未注册", ShadowToast.getTextOfLatestToast());
		// An unknown mobile is refused on the same screen, so the next mobile is typed into the
		// same field.
		assertEquals(FindPassWordActivity.class, app.current.getClass());

		String mobile = registered("abc123");
		app.type("find_password_activity_layout_phone_edittext", mobile);
		app.click("find_password_activity_layout_submit_button");
		String code = ApiServer.startShared().lastVerifyCode(mobile, "2");
		// Picks a code sure to differ from the issued one: 111111 if the server issued 000000,
		// otherwise 000000.
		app.type("obtain_verify_code_activity_layout_get_verify_code_phone_edittext", code.equals("000000") ? "111111" : "000000");
		app.click("obtain_verify_code_activity_layout_submit_button");
		assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
		assertEquals(ObtainVerifyCodeActivity.class, app.current.getClass());

		// The button is disabled as soon as the code has been sent.
		assertFalse(app.find("obtain_verify_code_activity_layout_get_verify_code").isEnabled());
		// Advances the main looper's fake clock by 120 seconds, so the countdown runs out without
		// real waiting and the button's label changes to the resend text.
		ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
		assertEquals("重新获取验证码", text(app, "obtain_verify_code_activity_layout_get_verify_code"));
		app.click("obtain_verify_code_activity_layout_get_verify_code");
		assertEquals("验证码发送成功", ShadowToast.getTextOfLatestToast());
		// A resend starts a new lock, so the button is disabled again.
		assertFalse(app.find("obtain_verify_code_activity_layout_get_verify_code").isEnabled());

		// The code read before the resend is typed here and accepted.
		app.type("obtain_verify_code_activity_layout_get_verify_code_phone_edittext", code);
		app.click("obtain_verify_code_activity_layout_submit_button");
		assertEquals(ResetPassWordActivity.class, app.current.getClass());
		// Rows: a 5-character password, a 6-character password whose confirmation has 5
		// characters, and two 6-character passwords that differ. The second row gets the length
		// toast, not the mismatch toast, so the confirmation's length is checked before the two
		// are compared.
		String[][] refused = { { "xyz78", "xyz78", "密码长度应为6到20位" }, { "xyz789", "xyz78", "密码长度应为6到20位" },
				{ "xyz789", "xyz780", "两次输入的密码不一致" } };
		for (String[] r : refused) {
			app.type("reset_password_activity_layout_password_edittext", r[0]);
			app.type("reset_password_activity_layout_affirm_password_edittext", r[1]);
			app.click("reset_password_activity_layout_submit_button");
			assertEquals(r[2], ShadowToast.getTextOfLatestToast());
		}
		// Every refusal keeps the user on ResetPassWordActivity.
		assertTrue(app.current instanceof ResetPassWordActivity);
	}
}
