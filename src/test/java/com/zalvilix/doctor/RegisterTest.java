package com.zalvilix.doctor;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvilix.doctor.utils.AppConfig;
import com.zalvilix.doctor.utils.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4–6: register with an SMS code, complete the profile, pick or add a hospital. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Test
	public void registerCompleteProfileThenLogIn() {
		AppDriver app = atLogin();
		String mobile = freshMobile();
		app.click("loginCheckbox_doctor_treaty");
		app.click("loginTV_register");
		app.type("register_activity_layout_phone_edittext", mobile);
		app.click("register_activity_layout_get_verify_code");
		app.type("register_activity_layout_verify_code_edittext", ApiServer.startShared().lastVerifyCode(mobile, "1"));
		app.type("register_activity_layout_set_password_edittext", "abc123");
		app.type("register_activity_layout_affirm_password_edittext", "abc123");
		app.click("下一步");
		fillProfile(app, "李新");
		app.click("perfection_layout_hospital_textview");
		tap(app, "北京");
		tap(app, "朝阳区");
		tap(app, "朝阳示范医院");
		app.click("提交");
		assertEquals(LoginActivity.class, app.current.getClass());
		logIn(app, mobile, "abc123");
		assertEquals(IndexActivity.class, app.current.getClass());
	}

	/** A doctor who has no name yet is sent to complete the profile, adds his hospital, and reaches home. */
	@Test
	public void logInWithoutNameCompletesProfileWithAddedHospital() {
		String mobile = registered("abc123");
		AppDriver app = atLogin();
		logIn(app, mobile, "abc123");
		assertEquals(PerfectionDataActivity.class, app.current.getClass());
		fillProfile(app, "Lucas");
		app.click("perfection_layout_hospital_textview");
		tap(app, "上海");
		tap(app, "徐汇区");
		app.click("add_hospital_layout");
		app.type("widget_doctor_dialog_edit_one", "徐汇新建医院");
		app.click("确定");
		assertEquals("徐汇新建医院", text(app, "perfection_layout_hospital_textview"));
		app.click("提交");
		assertEquals(IndexActivity.class, app.current.getClass());
	}

	@Test
	public void wrongCodeAndUsedMobileRefused() {
		AppDriver app = atLogin();
		app.click("loginCheckbox_doctor_treaty");
		app.click("loginTV_register");
		app.type("register_activity_layout_phone_edittext", "13800000001");
		app.click("register_activity_layout_get_verify_code");
		assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
		assertEquals("获取验证码", text(app, "register_activity_layout_get_verify_code"));
		String mobile = freshMobile();
		app.type("register_activity_layout_phone_edittext", mobile);
		app.click("register_activity_layout_get_verify_code");
		String code = ApiServer.startShared().lastVerifyCode(mobile, "1");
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
		AppDriver app = atLogin();
		app.click("loginCheckbox_doctor_treaty");
		app.click("loginTV_register");
		String mobile = freshMobile();
		String[][] refused = { // phone, code, password, confirmation, toast
				{ "1380000000", "123456", "abc123", "abc123", "请输入正确的手机号码" },
				{ mobile, "", "abc123", "abc123", "请输入验证码" },
				{ mobile, "123456", "abc12", "abc12", "密码长度应为6到20位" },
				{ mobile, "123456", "abc123", "abc124", "两次输入的密码不一致" } };
		for (String[] r : refused) {
			app.type("register_activity_layout_phone_edittext", r[0]);
			app.type("register_activity_layout_verify_code_edittext", r[1]);
			app.type("register_activity_layout_set_password_edittext", r[2]);
			app.type("register_activity_layout_affirm_password_edittext", r[3]);
			app.click("下一步");
			assertEquals(r[4], ShadowToast.getTextOfLatestToast());
		}
		assertEquals(RegisterActivity.class, app.current.getClass());

		app = atLogin();
		logIn(app, registered("abc123"), "abc123");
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
		AppDriver app = atLogin();
		logIn(app, registered("abc123"), "abc123");
		app.click("perfection_layout_hospital_textview");
		// the stand-in sends 北京, 上海, 广东 (its own order)
		assertEquals("[北京, 广东, 上海]", rows(app).toString());
		tap(app, "北京");
		assertEquals("[朝阳区, 海淀区]", rows(app).toString());
		tap(app, "朝阳区");
		assertEquals("[朝阳示范医院, 朝阳社区卫生服务中心]", rows(app).toString());
		app.type("edittext_search_hospital", "社区");
		assertEquals("[朝阳社区卫生服务中心]", rows(app).toString());
		app.type("edittext_search_hospital", "儿童");
		assertEquals("没有找到该医院", text(app, "no_hospital_title"));
		app.click("add_hospital_layout");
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

	private static int sNext;

	/** A mobile no other test uses. */
	static String freshMobile() {
		return "137" + String.format("%08d", (System.nanoTime() / 1000 + sNext++) % 100000000L);
	}

	/** A new account with no profile yet, registered at the stand-in as the register screen does. */
	static String registered(String pwd) {
		String mobile = freshMobile();
		ApiServer server = ApiServer.startShared();
		get(server.baseUrl() + "?api=0&app=doctoropenregister&method=getFoundMobileCodeEnc&type=2&source=1&mobile=" + mobile);
		get(server.baseUrl() + "?api=0&app=doctoropenregister&method=docregister&mobile=" + mobile + "&verifyCode="
				+ server.lastVerifyCode(mobile, "1") + "&pwd=" + pwd + "&repwd=" + pwd);
		return mobile;
	}

	private static void get(String url) {
		try (InputStream in = new URL(url).openStream()) {
			in.readAllBytes();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static AppDriver atLogin() {
		ApiServer.startShared();
		DBHelper.checkDatabase(RuntimeEnvironment.getApplication());
		AppConfig.setConfig("appFirstUse", false);
		AppDriver app = new AppDriver();
		app.start(AppStartActivity.class, new Intent(Intent.ACTION_MAIN));
		return app;
	}

	static void logIn(AppDriver app, String mobile, String pwd) {
		app.type("userEdittext", mobile);
		app.type("pwdEdittext", pwd);
		((CheckBox) app.find("loginCheckbox_doctor_treaty")).setChecked(true);
		app.click("loginBtn");
	}

	private static void fillProfile(AppDriver app, String name) {
		assertEquals(PerfectionDataActivity.class, app.current.getClass());
		app.type("perfection_layout_name_edittext", name);
		app.click("perfection_layout_sex_textview");
		pick(app, "女");
		app.click("perfection_layout_keshi_textview");
		pick(app, "内科");
		app.click("perfection_layout_job_title_textview");
		pick(app, "主治医师");
		assertEquals("女", text(app, "perfection_layout_sex_textview"));
	}

	static String text(AppDriver app, String id) {
		return ((TextView) app.find(id)).getText().toString();
	}

	private static List<String> rows(AppDriver app) {
		ListView list = (ListView) app.find("selector_hospital_listView");
		List<String> out = new ArrayList<>();
		for (int i = 0; list != null && i < list.getAdapter().getCount(); i++)
			out.add(((TextView) list.getAdapter().getView(i, null, list)
					.findViewById(com.zalvilix.doctor_yuanwai.R.id.selector_hospital_adapter_layout_textView)).getText().toString());
		return out;
	}

	/** Taps a list row as a finger would: the row's own listener, or else the list's item listener. */
	private static void tap(AppDriver app, String text) {
		View v = app.find(text);
		if (v == null)
			throw new AssertionError("no '" + text + "' on " + app.current.getClass().getSimpleName() + ": " + app.texts());
		touch(v);
		app.settle();
	}

	private static void touch(View v) {
		while (!v.isClickable()) {
			View parent = (View) v.getParent();
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return;
			}
			v = parent;
		}
		v.performClick();
	}

	/** Picks an entry of the pop-up the screen shows. */
	private static void pick(AppDriver app, String text) {
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View v = pop == null || !pop.isShowing() ? null : find(pop.getContentView(), text);
		if (v == null)
			throw new AssertionError("no pop-up entry '" + text + "'");
		touch(v);
		app.settle();
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}
}
