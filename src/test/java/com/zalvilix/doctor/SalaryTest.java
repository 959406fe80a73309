/*
 * Robolectric tests of the clinic tab's salary screen and its bank-card screens. A test logs in
 * either as a doctor made by AppDriver.newDoctor, with a known password and name, or as the seeded
 * doctor 1001, then drives the screens. It checks what the server keeps by calling the API
 * directly: card reads the stored card number, and assertMonth takes a month's rows and total from
 * the salary endpoint. password fills and confirms the login-password dialog that guards adding
 * and changing a card.
 */
package com.zalvilix.doctor;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilix.doctor.utils.LoginUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Clinic tab: the monthly salary and the bank card behind it. */
@RunWith(RobolectricTestRunner.class)
public class SalaryTest {

	/** A new doctor adds a card (wrong password and another holder refused), the salary screen then shows it; then the card is changed. */
	@Test
	public void addCardThenSalaryShowsItThenModifyIt() throws Exception {
		// The name given to newDoctor must match the card holder's name below, or saving is
		// refused.
		AppDriver app = AppDriver.loggedIn(AppDriver.newDoctor("112233", "周新"), "112233");
		app.click("index_btn_03_index");
		app.click("go_to_salary");
		assertTrue(app.texts().contains("绑定银行卡"));
		app.click("绑定银行卡");
		app.click("add_card_layout");
		password(app, "000000");
		assertEquals("您输入的登录密码不正确", ShadowToast.getTextOfLatestToast());
		// A wrong login password leaves the user on AddBankCardActivity with the error toast.
		assertEquals(AddBankCardActivity.class, app.current.getClass());
		password(app, "112233");
		assertEquals(AddBankCardDetailActivity.class, app.current.getClass());
		app.type("card_number_detail", "6222000011112222");
		app.type("card_name", "张三");
		app.type("card_bank_name", "示例银行");
		app.click("save_card_info");
		// The holder 张三 differs from the doctor 周新, so the card is refused until the name is
		// retyped.
		assertEquals("开户人姓名需与医生姓名一致", ShadowToast.getTextOfLatestToast());
		app.type("card_name", "周新");
		app.click("save_card_info");
		// The list masks the number, keeping the first three and last four digits with nine stars
		// between: 6222000011112222 shows as 622*********2222.
		assertTrue(app.texts().contains("622*********2222"));
		app.click("add_card_layout");  // the card just added is modified, not added again
		assertEquals(ModificationBankCardActivity.class, app.current.getClass());
		app.current.onBackPressed();
		app.settle();
		app.current.onBackPressed();
		app.settle();
		// Two back presses leave both card screens. The salary screen then offers 银行卡管理 instead of
		// 绑定银行卡, so it reflects the added card.
		assertEquals(SalarySettlementActivity.class, app.current.getClass());
		assertTrue(app.texts().contains("银行卡管理"));
		assertFalse(app.texts().contains("绑定银行卡"));

		app.click("银行卡管理");
		app.click("add_card_layout");
		assertEquals(ModificationBankCardActivity.class, app.current.getClass());
		app.click("topbarRightTV");
		password(app, "654321");
		// A wrong password keeps the user on the modification screen.
		assertEquals(ModificationBankCardActivity.class, app.current.getClass());
		password(app, "112233");
		// After the right password, the detail screen is filled with the full, unmasked number
		// saved earlier.
		assertEquals("6222000011112222", ((TextView) app.find("card_number_detail")).getText().toString());
		app.type("card_number_detail", "6222000033334444");
		app.click("save_card_info");
		assertTrue(app.texts().contains("622*********4444"));
		// card() asks the server, so this shows the change was stored there and not only shown.
		assertEquals("6222000033334444", card(app));
	}

	/** The salary of this month and of the month before, as the stand-in sums them. */
	@Test
	public void monthSalaryList() throws Exception {
		AppDriver app = AppDriver.loggedIn("13800000001", "123456");
		app.click("index_btn_03_index");
		app.click("go_to_salary");
		// Uses the device clock's month, then the month before after date_reduce. Calendar.add
		// also moves the year, so in January the second month checked is the previous December.
		Calendar month = Calendar.getInstance();
		assertMonth(app, month);
		app.click("date_reduce");
		month.add(Calendar.MONTH, -1);
		assertMonth(app, month);
	}

	/** The old one-page card screen still loads and saves the card. */
	@Test
	public void oldBankScreenSavesTheCard() throws Exception {
		AppDriver app = AppDriver.loggedIn(AppDriver.newDoctor("112233", "周新"), "112233");
		// The activity is started directly with an empty Intent, not reached through the menus.
		app.start(DoctorbankActivity.class, new Intent());
		app.type("doctor_bank_activity_layout_card_edittext", "6222000055556666");
		app.type("doctor_bank_activity_layout_name_edittext", "周新");
		app.type("doctor_bank_activity_layout_bank_edittext", "示例银行");
		app.click("doctor_bank_activity_layout_save_button");
		// After a save the button's label becomes 修改.
		assertEquals("修改", ((TextView) app.find("doctor_bank_activity_layout_save_button")).getText().toString());
		assertEquals("6222000055556666", card(app));
	}

	// ---------- helpers ----------

	private static void assertMonth(AppDriver app, Calendar month) throws Exception {
		// Formats the month as the four-digit year and two-digit month joined by a hyphen, the
		// form sent as dateStr.
		String dateStr = new SimpleDateFormat("yyyy-MM").format(month.getTime());
		Object data = new JSONObject(AppDriver.api("jeecg/dBDoctorDoctOrderController.do?getDoctOrderList&settlementType=3&id=1001"
				+ "&dateStr=" + dateStr)).getJSONObject("result").get("data");
		// Only a JSONObject counts as data; any other value means no rows and a sum of 0. For
		// example, obj of length 3 with sumCost 150 requires 3 list rows and a text ¥150 on
		// screen.
		int rows = data instanceof JSONObject ? ((JSONObject) data).getJSONArray("obj").length() : 0;
		int sum = data instanceof JSONObject ? ((JSONObject) data).getInt("sumCost") : 0;
		// dateStr is the failure message, so a failed assert names the month it was checking.
		assertEquals(dateStr, rows, ((ListView) app.find("doc_salary_listview")).getCount());
		assertTrue(app.texts().toString(), app.texts().contains("¥" + sum));
	}

	/** Types the log-in password into the card dialog and confirms. */
	private static void password(AppDriver app, String pwd) {
		// Clears the last toast so an assert after this call sees only what this confirmation
		// produced.
		ShadowToast.reset();
		app.type("widget_doctor_dialog_edit_one", pwd);
		app.click("widget_doctor_dialog_positive");
	}

	/** The card number the stand-in keeps for the logged-in doctor. */
	private static String card(AppDriver app) throws Exception {
		// The doctor id is taken from LoginUtil on the current activity, so a doctor must be
		// logged in.
		return AppDriver.apiData("?app=doctorbankcardinfo&method=getBankCardInfo&doctid=" + LoginUtil.getLoginDoctorId(app.current))
				.getString("docbankcard");
	}
}
