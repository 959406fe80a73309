/*
 * Robolectric tests of one patient's DataInfo screen: the chat tab's messages and auto-reply, and
 * the patient tab's glucose alarm range. Each test seeds the shared ApiServer before logging in,
 * then opens the patient from a list row found by name and a second text. openPatientTab holds the
 * shared navigation, and setRange fills the eight-wheel range picker and confirms it.
 */
package com.zalvilix.doctor;

import android.widget.TextView;

import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.ui.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** Work on one patient: DataInfo's chat tab and patient tab. */
@RunWith(RobolectricTestRunner.class)
public class PatientWorkTest {

	/** An on-duty question opens the chat tab; a sent answer and an auto-reply are kept. */
	@Test
	public void sentMessageAppearsInTheList() {
		// The question is added before login so it is already on the server when the list loads.
		apiserver.ApiServer.startShared().addPatientMessage("1001", "2003", "0", "头晕出汗怎么办？");
		AppDriver app = AppDriver.loggedIn("13800000001", "123456");
		app.click("expert_relayout_layout");
		app.clickRow("陈静", "咨询");
		assertNotNull(app.find("头晕出汗怎么办？"));
		app.type("liuyanEdittext", "先吃两块糖，十五分钟后再测");
		app.click("发送");
		assertNotNull(app.find("先吃两块糖，十五分钟后再测"));

		app.click("dataInfoSettingImageButton");
		app.click("autoReplayCheckbox");
		app.type("autoReplayEditText", "稍后回复您");
		app.click("autoReplaySaveBtn");
		// Saving hides the auto-reply panel; isShown is false as soon as the view or any of its
		// parents is not visible.
		assertFalse(app.current.findViewById(R.id.autoReplayLayout).isShown());

		// Opened again, the list comes from the server with the answer in it.
		app.current.onBackPressed();
		app.settle();
		app.clickRow("陈静", "咨询");
		assertNotNull(app.find("先吃两块糖，十五分钟后再测"));
		// The auto-reply text saved above is read back into the edit field when the screen opens
		// again.
		assertEquals("稍后回复您", ((TextView) app.current.findViewById(R.id.autoReplayEditText)).getText().toString());
	}

	/** A glucose alarm range set on the patient tab is read back; a low bound not below its high one is refused. */
	@Test
	public void alarmRangeIsSavedAndAWrongOneRefused() {
		apiserver.ApiServer.startShared().addAlert("1001", "2001", "1", "低", "2.9", "睡前");
		AppDriver app = openPatientTab();
		// Sets the pre-meal range to 5.1 to 8.2 and the post-meal range to 5.3 to 11.4, the same
		// values the final assert reads back.
		setRange(app, 5, 1, 8, 2, 5, 3, 11, 4);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

		// Whole wheel 9 with tenth 0 gives a pre-meal low of 9.0, above its high of 8.2, so the
		// range is refused.
		setRange(app, 9, 0, 8, 2, 5, 3, 11, 4);
		assertEquals("预警范围设置有误，下限应小于上限", ShadowToast.getTextOfLatestToast());
		// The toast is cleared so the next assert can pass only on a new toast, not on the one
		// left by the refusal above.
		ShadowToast.reset();
		// Post-meal 6.0 to 6.0: equal bounds are refused too, because the low must be strictly
		// below the high.
		setRange(app, 5, 1, 8, 2, 6, 0, 6, 0);
		assertEquals("预警范围设置有误，下限应小于上限", ShadowToast.getTextOfLatestToast());

		app.current.onBackPressed();
		app.settle();
		app.clickRow("王芳", "2.9");
		app.click("患者信息");
		assertEquals("餐前血糖预警范围: 5.1 ~ 8.2 餐后血糖预警范围: 5.3 ~ 11.4",
				((TextView) app.find("user_detail_info_alarm_range")).getText().toString());
	}

	private static AppDriver openPatientTab() {
		AppDriver app = AppDriver.loggedIn("13800000001", "123456");
		app.click("private_doctor_layout");
		app.clickRow("王芳", "2.9");
		app.click("患者信息");
		return app;
	}

	/** Opens the range picker, turns its 8 wheels (whole and tenth of each bound) and taps 确定. */
	private static void setRange(AppDriver app, int... wheels) {
		app.click("user_detail_info_alarm_range_layout");
		String[] ids = { "meal_front_alarmRangeSelectPicker_left", "meal_front_alarmRangeSelectPicker_middle_left",
				"meal_front_alarmRangeSelectPicker_middle_right", "meal_front_alarmRangeSelectPicker_right",
				"meal_behind_alarmRangeSelectPicker_left", "meal_behind_alarmRangeSelectPicker_middle_left",
				"meal_behind_alarmRangeSelectPicker_middle_right", "meal_behind_alarmRangeSelectPicker_right" };
		for (int i = 0; i < ids.length; i++)
			((WheelView) app.find(ids[i])).setCurrentItem(i % 2 == 0 ? wheels[i] - 1 : wheels[i]);
		app.click("确定");
	}
}
