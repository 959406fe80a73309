/*
 * Robolectric tests drive the doctor's Patient tab through AppDriver, which taps views by id or by
 * shown text, types into fields and reads back every text on screen. Each test first logs in
 * through patientTab and then searches, opens a patient or pulls the list down. The shared
 * ApiServer supplies the patient rows and can add data while a test runs.
 */
package com.zalvilix.doctor;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The Patient tab lists the doctor's patients, searches them by keyword and opens one. */
@RunWith(RobolectricTestRunner.class)
public class MyPatientsTest {

	/** Logs in as the seeded doctor 1001 (patients 王芳 "王阿姨" and 刘强) and opens the Patient tab. */
	private static AppDriver patientTab() {
		AppDriver app = AppDriver.loggedIn("13800000001", "123456");
		app.click("index_btn_02_index");
		return app;
	}

	@Test
	public void keywordSearchFindsAPatientAndAnUnmatchedOneShowsTheEmptyState() {
		AppDriver app = patientTab();
		assertTrue(app.texts().contains("王芳"));
		app.click("patient_one_search");
		app.type("patient_search_content", "无此患者");
		app.click("搜索");
		List<String> shown = app.texts();
		assertTrue(shown.toString(), shown.contains("抱歉，没有您要找的患者"));
		// Both seeded patients must be gone as well, so a shown empty state cannot hide a list
		// that was not filtered.
		assertFalse(shown.contains("王芳") || shown.contains("刘强"));

		app.click("取消");
		// Cancelling the search restores the full list, so 刘强 appears again.
		assertTrue(app.texts().contains("刘强"));
		app.click("patient_one_search");
		// the remark name, sent UTF-8 encoded
		app.type("patient_search_content", "王阿姨");
		app.click("搜索");
		shown = app.texts();
		assertTrue(shown.contains("王芳"));
		assertFalse(shown.contains("刘强"));

		app.click("王芳");
		assertEquals(DataInfoActivity.class, app.current.getClass());
		Intent opened = app.current.getIntent();
		assertEquals("2001", opened.getStringExtra("uid"));
		assertEquals("王芳", opened.getStringExtra("username"));
		assertEquals(11, opened.getIntExtra("enuo_type", 0));
	}

	@Test
	public void pullingTheListDownReloadsIt() throws Exception {
		AppDriver app = patientTab();
		String before = rowTime(app, "刘强");
		// Waits just over a second before adding a reading so the row's time text can change;
		// without the wait the reload could show the same text and the last assert would fail.
		Thread.sleep(1100);
		apiserver.ApiServer.startShared().addReading("2002", "6.1", "早餐后");
		app.pull("patientManage_pull_refresh_view", true);
		assertNotEquals(before, rowTime(app, "刘强"));
	}

	/** The last-test time shown after a patient's name in the list. */
	private static String rowTime(AppDriver app, String name) {
		List<String> shown = app.texts();
		// Returns the text two places after the first match of the name in texts(); for [..., 刘强,
		// x, t] it returns t. If the name is missing, indexOf gives -1 and the text at index 1 is
		// returned.
		return shown.get(shown.indexOf(name) + 2);
	}
}
