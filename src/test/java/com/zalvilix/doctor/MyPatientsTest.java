package com.zalvilix.doctor;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Job 17: the Patient tab lists the doctor's patients, searches them by keyword and opens one. */
@RunWith(RobolectricTestRunner.class)
public class MyPatientsTest {

	/** Logs in as the seeded doctor 1001 (patients 王芳 "王阿姨" and 刘强) and opens the Patient tab. */
	private static AppDriver patientTab() {
		AppDriver app = AppDriver.loggedIn("13800000001", "123456");
		for (int i = 0; i < 20 && !(app.current instanceof IndexActivity); i++)
			app.settle();
		app.click("index_btn_02_index");
		for (int i = 0; i < 20 && !app.texts().contains("刘强"); i++)
			app.settle();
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
		assertFalse(shown.contains("王芳") || shown.contains("刘强"));

		app.click("取消");
		assertTrue(app.texts().contains("刘强"));
		app.click("patient_one_search");
		// the remark name, sent UTF-8 encoded
		app.type("patient_search_content", "王阿姨");
		app.click("搜索");
		shown = app.texts();
		assertTrue(shown.contains("王芳"));
		assertFalse(shown.contains("刘强"));

		ListView list = (ListView) app.find("patient_list");
		list.performItemClick(list.getChildAt(0), 0, 0);
		app.settle();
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
		Thread.sleep(1100);
		apiserver.ApiServer.startShared().addReading("2002", "6.1", "早餐后");
		drag(app.find("patientManage_pull_refresh_view"), 600);
		app.settle();
		assertNotEquals(before, rowTime(app, "刘强"));
	}

	/** The last-test time shown after a patient's name in the list. */
	private static String rowTime(AppDriver app, String name) {
		List<String> shown = app.texts();
		return shown.get(shown.indexOf(name) + 2);
	}

	/** A finger pulling down the view by dy pixels. */
	private static void drag(View v, int dy) {
		long t = SystemClock.uptimeMillis();
		int[] ys = { 200, 240, 200 + dy / 2, 200 + dy };
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
		for (int i = 1; i < ys.length; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, ys[ys.length - 1], 0));
	}
}
