/*
 * Robolectric tests of the service settings screen opened by go_to_setting: switching Q&A, the
 * private doctor and appointments on, choosing fees and half-day slots, and how the home screens
 * follow those choices. Each test logs in a new doctor from AppDriver.newDoctor, so the switches
 * start off and no test sees another test's saves. topbarRightTV saves and returns to
 * IndexActivity when the input passes, and otherwise leaves a toast.
 */
package com.zalvilix.doctor;

import android.widget.ListView;
import android.widget.TextView;

import com.zalvilix.doctor.utils.LoginUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Service settings (Q&A, private doctor and its fee, appointments) and the bookings of the appointment screen. */
@RunWith(RobolectricTestRunner.class)
public class ServiceSettingsTest {

	@Test
	public void switchingQuestionsOnLoadsTheResponderLists() {
		AppDriver app = AppDriver.loggedIn(AppDriver.newDoctor("111111", "新医生"), "111111");
		app.click("index_btn_01_index");
		app.click("ask_anser_layout");
		assertNotNull(app.find("res_re_layout"));
		// With Q&A off the screen shows res_re_layout and the list has no adapter, so nothing is
		// loaded.
		assertNull(((ListView) app.find("res_doctor_listview")).getAdapter());
		app.current.onBackPressed();
		app.settle();
		app.click("index_btn_03_index");
		app.click("go_to_setting");
		app.click("settingLoginTipImageButton1");
		// Switch 1 turns questions on, and saving returns to IndexActivity.
		app.click("topbarRightTV");
		assertEquals(IndexActivity.class, app.current.getClass());
		app.click("index_btn_01_index");
		app.click("ask_anser_layout");
		assertEquals(ResponderActivity.class, app.current.getClass());
		// Once Q&A is on, the off layout is gone and the list is filled from the server.
		assertNull(app.find("res_re_layout"));
		ListView asks = (ListView) app.find("res_doctor_listview");
		assertTrue(asks.getAdapter().getCount() > 0);
	}

	@Test
	public void aPickedFeeIsSavedAndReadBack() {
		AppDriver app = AppDriver.loggedIn(AppDriver.newDoctor("111111", "新医生"), "111111");
		app.click("go_to_setting");
		app.click("settingLoginTipImageButton2");
		app.click("setting_pay_private_doctor");
		app.click("18元/周 68元/月");
		// Choosing a fee row closes the bottom popup, so find gives null for its list.
		assertNull("the fee list closes", app.find("popup_common_bottom_listivew"));
		app.click("topbarRightTV");
		assertEquals(IndexActivity.class, app.current.getClass());
		app.click("go_to_setting");
		assertEquals("18元/周 68元/月", ((TextView) app.find("setting_pay_private_doctor")).getText().toString());
		// The private-doctor switch reads back as selected when the screen is opened again.
		assertTrue(app.find("settingLoginTipImageButton2").isSelected());
	}

	@Test
	public void feeAndSlotRulesOfTheSettings() {
		AppDriver app = AppDriver.loggedIn(AppDriver.newDoctor("111111", "新医生"), "111111");
		app.click("go_to_setting");
		// the private doctor on with no fee chosen is not saved
		app.click("settingLoginTipImageButton2");
		app.click("topbarRightTV");
		assertEquals("请选择服务费用", ShadowToast.getTextOfLatestToast());
		// a fee of one's own through the dialog
		app.click("setting_all_by_myself");
		// The dialog's two fields are the weekly and the monthly price: 12 and 40 read back as
		// 12元/周 40元/月.
		app.type("widget_doctor_dialog_edit_one", "12");
		app.type("widget_doctor_dialog_edit_two", "40");
		app.click("widget_doctor_dialog_positive");
		// appointments on need a half-day slot and a cost
		app.click("settingLoginTipImageButton3");
		app.click("topbarRightTV");
		assertEquals("请选择出诊时间", ShadowToast.getTextOfLatestToast());
		// A slot counts as chosen when it has a background, as the checks below read it.
		app.click("order_reminder_week3_pm");
		app.type("pay_number", "25");
		app.click("topbarRightTV");
		assertEquals(IndexActivity.class, app.current.getClass());
		app.click("go_to_setting");
		assertEquals("12元/周 40元/月", ((TextView) app.find("setting_pay_private_doctor")).getText().toString());
		assertEquals("25", ((TextView) app.find("pay_number")).getText().toString());
		assertNotNull(app.find("order_reminder_week3_pm").getBackground());
		// After reloading, only the chosen slot has a background; the morning slot of the same day
		// has none.
		assertNull(app.find("order_reminder_week3_am").getBackground());
		// one tap clears a saved slot
		app.click("order_reminder_week3_pm");
		assertNull(app.find("order_reminder_week3_pm").getBackground());
	}

	@Test
	public void anAcceptedBookingMovesToHandled() {
		AppDriver app = AppDriver.loggedIn(AppDriver.newDoctor("111111", "新医生"), "111111");
		String doctid = LoginUtil.getLoginDoctorId(app.current);
		// The bookings exist before appointments are switched on, so the test can show the screen
		// hides them until then.
		ApiServer.startShared().addBooking(doctid, "2004", 86400);
		ApiServer.startShared().addBooking(doctid, "2001", 3600);
		// appointments off: the screen says so
		app.click("index_btn_01_index");
		app.click("order_plus_layout");
		assertNotNull(app.find("order_plus_off_layout"));
		assertFalse(app.texts().contains("赵磊"));
		app.current.onBackPressed();
		app.settle();
		app.click("index_btn_03_index");
		app.click("go_to_setting");
		app.click("settingLoginTipImageButton3");
		// Switching appointments on needs a slot and a cost, as feeAndSlotRulesOfTheSettings
		// shows.
		app.click("order_reminder_week1_am");
		app.type("pay_number", "20");
		app.click("topbarRightTV");
		app.click("index_btn_01_index");
		app.click("order_plus_layout");
		assertNull(app.find("order_plus_off_layout"));
		assertTrue(app.texts().contains("赵磊") && app.texts().contains("王芳"));
		// The accept tap lands on 赵磊's booking, as his row then leaves the pending list.
		app.click("order_plus_accept");
		assertFalse(app.texts().contains("赵磊"));
		// a refused one leaves the pending list and is not among the handled
		app.click("order_plus_refuse");
		assertFalse(app.texts().contains("王芳"));
		app.click("order_plus_handled_tab");
		assertTrue(app.texts().contains("赵磊"));
		assertFalse(app.texts().contains("王芳"));
		// Handled bookings show no accept button.
		assertNull(app.find("order_plus_accept"));
	}
}
