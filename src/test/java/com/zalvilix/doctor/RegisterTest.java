/*
 * Robolectric tests of registration, the profile-completion screen and the hospital picker, driven
 * through AppDriver against the shared ApiServer. Codes are never typed from memory: the test
 * reads the last code the server issued for a mobile with lastVerifyCode, so a code must be
 * requested before it is read. registered creates an account directly through the API and skips
 * the register screens. text and rows read back view contents, and ResetPassWordTest also uses
 * registered and text.
 */
package com.zalvilix.doctor;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;

/** Register with an SMS code, complete the profile, pick or add a hospital. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Test
	public void registerCompleteProfileThenLogIn() {
		AppDriver app = AppDriver.atLogin();
		// A fresh mobile keeps registration from being refused because the number already exists,
		// which wrongCodeAndUsedMobileRefused shows for the seeded number.
		String mobile = AppDriver.freshMobile();
		app.click("loginCheckbox_doctor_treaty");
		app.click("loginTV_register");
		app.type("register_activity_layout_phone_edittext", mobile);
		app.click("register_activity_layout_get_verify_code");
		// The code is read only after get_verify_code has asked the server for one; the second
		// argument is "1" here and "2" in the reset-password tests.
		app.type("register_activity_layout_verify_code_edittext", ApiServer.startShared().lastVerifyCode(mobile, "1"));
		app.type("register_activity_layout_set_password_edittext", "abc123");
		app.type("register_activity_layout_affirm_password_edittext", "abc123");
		app.click("下一步");
		fillProfile(app, "李新");
		app.click("perfection_layout_hospital_textview");
		app.click("北京");
		app.click("朝阳区");
		app.click("朝阳示范医院");
		app.click("提交");
		// Submitting the profile of a new registration returns to login, not home, so the test
		// logs in again.
		assertEquals(LoginActivity.class, app.current.getClass());
		app.logIn(mobile, "abc123");
		assertEquals(IndexActivity.class, app.current.getClass());
	}

	/** A doctor who has no name yet is sent to complete the profile, adds his hospital, and reaches home. */
	@Test
	public void logInWithoutNameCompletesProfileWithAddedHospital() {
		// The account comes from registered and has no name, so login goes to
		// PerfectionDataActivity instead of IndexActivity.
		String mobile = registered("abc123");
		AppDriver app = AppDriver.atLogin();
		app.logIn(mobile, "abc123");
		assertEquals(PerfectionDataActivity.class, app.current.getClass());
		fillProfile(app, "Lucas");
		app.click("perfection_layout_hospital_textview");
		app.click("上海");
		app.click("徐汇区");
		app.click("add_hospital_layout");
		app.type("widget_doctor_dialog_edit_one", "徐汇新建医院");
		app.click("确定");
		// A hospital added through the dialog goes straight into the profile's hospital field.
		assertEquals("徐汇新建医院", text(app, "perfection_layout_hospital_textview"));
		app.click("提交");
		assertEquals(IndexActivity.class, app.current.getClass());
	}

	@Test
	public void wrongCodeAndUsedMobileRefused() {
		AppDriver app = AppDriver.atLogin();
		app.click("loginCheckbox_doctor_treaty");
		app.click("loginTV_register");
		app.type("register_activity_layout_phone_edittext", "13800000001");
		app.click("register_activity_layout_get_verify_code");
		assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
		// The button keeps its label after the refusal, which shows no countdown was started.
		assertEquals("获取验证码", text(app, "register_activity_layout_get_verify_code"));
		String mobile = AppDriver.freshMobile();
		app.type("register_activity_layout_phone_edittext", mobile);
		app.click("register_activity_layout_get_verify_code");
		String code = ApiServer.startShared().lastVerifyCode(mobile, "1");
		// Picks a code sure to differ from the issued one: 111111 if the server issued 000000,
		// otherwise 000000.
		app.type("register_activity_layout_verify_code_edittext", code.equals("000000") ? "111111" : "000000");
		app.type("register_activity_layout_set_password_edittext", "abc123");
		app.type("register_activity_layout_affirm_password_edittext", "abc123");
		app.click("下一步");
		assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
		assertEquals(RegisterActivity.class, app.current.getClass());
	}

	/** What the register and profile screens refuse before anything is sent. */
	@Test
	public void registerAndProfileInputRules() {
		AppDriver app = AppDriver.atLogin();
		app.click("loginCheckbox_doctor_treaty");
		app.click("loginTV_register");
		String mobile = AppDriver.freshMobile();
		// In each row exactly one field breaks a rule and the rest are valid: a 10-digit phone, an
		// empty code, a 5-character password, or a confirmation whose last character differs.
		String[][] refused = { // phone, code, password, confirmation, toast
				{ "1380000000", "123456", "abc123", "abc123", "请输入正确的手机号码" },
				{ mobile, "", "abc123", "abc123", "请输入验证码" },
				{ mobile, "123456", "abc12", "abc12", "密码长度应为6到20位" },
				{ mobile, "123456", "abc123", "abc124", "两次输入的密码不一致" } };
		// All four fields are typed on every pass, so each row is checked on its own.
		for (String[] r : refused) {
			app.type("register_activity_layout_phone_edittext", r[0]);
			app.type("register_activity_layout_verify_code_edittext", r[1]);
			app.type("register_activity_layout_set_password_edittext", r[2]);
			app.type("register_activity_layout_affirm_password_edittext", r[3]);
			app.click("下一步");
			assertEquals(r[4], ShadowToast.getTextOfLatestToast());
		}
		assertEquals(RegisterActivity.class, app.current.getClass());

		app = AppDriver.atLogin();
		app.logIn(registered("abc123"), "abc123");
		// A single character, a name with a digit and two letters fail the name rule. 李新 (2
		// characters) and Lee (3 letters) pass it, so the next check, the missing sex, is
		// reported.
		String[][] names = { { "李", "请输入真实姓名（2到8个汉字或3到15个字母）" }, { "李新1", "请输入真实姓名（2到8个汉字或3到15个字母）" },
				{ "Li", "请输入真实姓名（2到8个汉字或3到15个字母）" }, { "李新", "请选择性别" }, { "Lee", "请选择性别" } };
		for (String[] n : names) {
			app.type("perfection_layout_name_edittext", n[0]);
			app.click("提交");
			assertEquals(n[1], ShadowToast.getTextOfLatestToast());
		}
	}

	/** Provinces and cities in pinyin order of their first letter, the search box, and the name rules of an added hospital. */
	@Test
	public void hospitalPickerOrderSearchAndAdd() {
		AppDriver app = AppDriver.atLogin();
		app.logIn(registered("abc123"), "abc123");
		app.click("perfection_layout_hospital_textview");
		// the stand-in sends 北京, 上海, 广东 (its own order)
		assertEquals("[北京, 广东, 上海]", rows(app).toString());
		app.click("北京");
		assertEquals("[朝阳区, 海淀区]", rows(app).toString());
		app.click("朝阳区");
		assertEquals("[朝阳示范医院, 朝阳社区卫生服务中心]", rows(app).toString());
		// The search box filters the loaded hospitals as the text is typed; 社区 matches only one
		// name.
		app.type("edittext_search_hospital", "社区");
		assertEquals("[朝阳社区卫生服务中心]", rows(app).toString());
		app.type("edittext_search_hospital", "儿童");
		assertEquals("没有找到该医院", text(app, "no_hospital_title"));
		app.click("add_hospital_layout");
		// 朝阳医 has 3 characters, one below the allowed 4 to 30, so the dialog refuses it and the
		// picker stays open.
		app.type("widget_doctor_dialog_edit_one", "朝阳医");
		app.click("确定");
		assertEquals("医院名称应为4到30个字", ShadowToast.getTextOfLatestToast());
		assertEquals(SelectorHospitalActivity.class, app.current.getClass());
		// a name the list already has picks that hospital
		app.type("widget_doctor_dialog_edit_one", "朝阳示范医院");
		app.click("确定");
		assertEquals(PerfectionDataActivity.class, app.current.getClass());
		assertEquals("朝阳示范医院", text(app, "perfection_layout_hospital_textview"));
	}

	// ---------- helpers ----------

	/** A new account with no profile yet (no name, no hospital), registered at the stand-in as the register screen does. */
	static String registered(String pwd) {
		// The code request must come first: docregister needs the code that lastVerifyCode
		// returns, and that code exists only after getFoundMobileCodeEnc has run for this mobile.
		String mobile = AppDriver.freshMobile();
		AppDriver.api("?api=0&app=doctoropenregister&method=getFoundMobileCodeEnc&type=2&source=1&mobile=" + mobile);
		AppDriver.api("?api=0&app=doctoropenregister&method=docregister&mobile=" + mobile + "&verifyCode="
				+ ApiServer.startShared().lastVerifyCode(mobile, "1") + "&pwd=" + pwd + "&repwd=" + pwd);
		return mobile;
	}

	private static void fillProfile(AppDriver app, String name) {
		// Callers must already be on PerfectionDataActivity; this assert fails at once otherwise.
		assertEquals(PerfectionDataActivity.class, app.current.getClass());
		app.type("perfection_layout_name_edittext", name);
		app.click("perfection_layout_sex_textview");
		app.click("女");
		app.click("perfection_layout_keshi_textview");
		app.click("内科");
		app.click("perfection_layout_job_title_textview");
		app.click("主治医师");
		// Only the sex is checked as written back; the department and title picks are not checked.
		assertEquals("女", text(app, "perfection_layout_sex_textview"));
	}

	static String text(AppDriver app, String id) {
		// Throws ClassCastException if the view is not a TextView, and NullPointerException if
		// find gives null because the id is not on the current screen.
		return ((TextView) app.find(id)).getText().toString();
	}

	private static List<String> rows(AppDriver app) {
		ListView list = (ListView) app.find("selector_hospital_listView");
		List<String> out = new ArrayList<>();
		// A missing list gives an empty result instead of an exception. Each row view is built
		// from the adapter with no recycled view, and only its name TextView is read, so an
		// adapter of two hospitals gives two names.
		for (int i = 0; list != null && i < list.getAdapter().getCount(); i++)
			out.add(((TextView) list.getAdapter().getView(i, null, list)
					.findViewById(com.zalvilix.doctor_yuanwai.R.id.selector_hospital_adapter_layout_textView)).getText().toString());
		return out;
	}
}
