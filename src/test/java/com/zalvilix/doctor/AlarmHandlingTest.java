/*
 * Drives the private-doctor and on-duty expert alarm screens through AppDriver against the shared
 * ApiServer, with real taps, pulls and back presses. Each test seeds its alerts or messages first,
 * then logs in, so the lists load that data when they open. The assertions check the list rows,
 * the pending and handled tabs, the data page loaded in the web view, and the page number each
 * pull-up asks for.
 */
package com.zalvilix.doctor;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.zalvilix.doctor_yuanwai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Private-doctor and expert alarms: Serve tab → PriDoctor / Expertor → DataInfo. */
@RunWith(RobolectricTestRunner.class)
public class AlarmHandlingTest {

	/** A new private-doctor alarm is listed as pending, handled on its screen, then listed as handled. */
	@Test
	public void pendingAlarmIsHandledThenListedAsHandled() {
		// Seeded before log-in so the pending list already holds this alert when its screen first
		// loads.
		apiserver.ApiServer.startShared().addAlert("1001", "2001", "1", "高", "16.7", "午餐后");
		AppDriver app = AppDriver.loggedIn("13800000001", "123456");
		app.click("private_doctor_layout");
		// The row must hold both texts, the patient's name and the reading, so a same-named
		// patient's other alert can't be tapped by mistake.
		app.clickRow("王芳", "16.7");
		assertEquals(DataInfoActivity.class, app.current.getClass());
		// A reading alarm opens on the data tab, which loads the patient's data page.
		assertEquals(1, ((ViewPager) app.find("dataInfoViewPager")).getCurrentItem());
		// Robolectric records the URL instead of fetching it, so the check runs on the request the
		// data tab made.
		String page = shadowOf((WebView) app.find("lib_broswer_webview")).getLastLoadedUrl();
		assertTrue(page, page.contains("method=getBloodSugarData") && page.contains("uid=2001"));

		// Handling is confirmed twice: by the toast and by the button's new label.
		app.click("处理完成");
		assertEquals("处理成功", ShadowToast.getTextOfLatestToast());
		assertNotNull(app.find("已处理完成"));
		// onBackPressed only finishes the screen; settle is what pops the driver's stack and
		// resumes the list below.
		app.current.onBackPressed();
		app.settle();
		assertEquals(PriDoctorActivity.class, app.current.getClass());
		// Null means no visible view has that text, so the handled alert has left the pending tab.
		assertNull(app.find("16.7"));
		app.click("已处理");
		assertNotNull(app.find("16.7"));
	}

	/** The service record lists a private patient's last message and opens the chat with them. */
	@Test
	public void serviceRecordOpensThePatientsChat() {
		apiserver.ApiServer.startShared().addPatientMessage("1001", "2002", "1", "今晚的胰岛素要减量吗？");
		AppDriver app = AppDriver.loggedIn("13800000001", "123456");
		app.click("private_doctor_layout");
		app.click("服务记录");
		app.clickRow("刘强", "今晚的胰岛素要减量吗？");
		assertEquals(ChatActivity.class, app.current.getClass());
		assertNotNull("the chat is titled with the patient's name", app.find("刘强"));
	}

	/** The on-duty lists: the pending one is on screen, the handled one only after its tab is chosen. */
	@Test
	public void expertListsFollowTheChosenTab() {
		AppDriver app = AppDriver.loggedIn("13800000001", "123456");
		app.click("expert_relayout_layout");
		assertEquals(ExpertorActivity.class, app.current.getClass());
		// isShown also requires every parent to be visible, so this tests which tab's list is
		// really on screen.
		assertTrue(app.current.findViewById(R.id.expert_doctor_listview).isShown());
		assertFalse(app.current.findViewById(R.id.expert_agreed_list).isShown());
		app.click("已处理");
		assertFalse(app.current.findViewById(R.id.expert_doctor_listview).isShown());
		assertTrue(app.current.findViewById(R.id.expert_agreed_list).isShown());
	}

	/**
	 * On-duty lists: a reading row shows its value and unit after a handled question's row is
	 * reloaded, and each tab's pull-up asks for the page after the last one that tab loaded.
	 */
	@Test
	public void expertListsKeepReadingsAndPageEachTab() throws Exception {
		apiserver.ApiServer server = apiserver.ApiServer.startShared();
		// Twelve questions and eleven readings give more pending rows than one page of ten holds,
		// so a pull-up has a second page to load.
		for (int i = 0; i < 12; i++)
			server.addAlert("1001", "2002", "0", "问", "第" + i + "问", "咨询");
		// Sent as another client, so the app never sees this change happen; it only reads the
		// result from the server.
		AppDriver.api("?api=0&app=doctor&method=dealAlermOrConsult&uid=2002&docttype=0&contenttype=1&doctid=1001");
		for (int i = 0; i < 11; i++)
			server.addAlert("1001", "2001", "0", "高", "16.8", "晚餐后");
		Thread.sleep(1000); // the question is the newest pending row
		server.addAlert("1001", "2003", "0", "问", "餐后总头晕怎么办？", "咨询");
		AppDriver app = AppDriver.loggedIn("13800000001", "123456");
		app.click("expert_relayout_layout");
		app.clickRow("陈静", "咨询");
		app.click("处理完成");
		app.current.onBackPressed();
		app.settle();
		ListView pending = (ListView) app.find("expert_doctor_listview");
		// Rows are built straight from the adapter with no recycled view, so rows scrolled off
		// screen are checked too.
		for (int i = 0; i < pending.getAdapter().getCount(); i++) {
			View row = pending.getAdapter().getView(i, null, pending);
			// Rows of another kind than 咨询 carry a reading, so their value and unit views must be
			// visible.
			if (!"咨询".equals(((TextView) row.findViewById(R.id.pri_canshi)).getText().toString())) {
				assertEquals(View.VISIBLE, row.findViewById(R.id.pri_number).getVisibility());
				assertEquals(View.VISIBLE, row.findViewById(R.id.pri_unit).getVisibility());
			}
		}

		// A pull-up (down is false) asks for the next page; more than ten rows afterwards means
		// page 2 was appended to page 1.
		app.pull("expert_doctor_pull_refresh_view", false);
		assertTrue(pending.getAdapter().getCount() > 10);
		// back from a row the list starts again at page 1, and pulling up loads page 2 again
		app.clickRow("王芳", "晚餐后");
		app.current.onBackPressed();
		app.settle();
		app.pull("expert_doctor_pull_refresh_view", false);
		assertTrue(pending.getAdapter().getCount() > 10);
		// Switching tabs before pulling, so the pull-up goes to the handled list's own page
		// counter.
		app.click("已处理");
		app.pull("expert_agreed_pull_refresh_view", false);
		// The same page 2 the app should have requested, fetched directly to learn how many
		// records it has.
		String page2 = AppDriver.api("?api=0&app=doctor&method=getAlertMessage&doctid=1001&type=1&docttype=0&page=2&perpage=10");
		// Counting splits counts record tags: a page holding 3 records splits into 4 parts, giving
		// 3, so the list must hold 10 + 3 = 13 rows.
		assertEquals(10 + page2.split("<record>").length - 1,
				((ListView) app.find("expert_agreed_list")).getAdapter().getCount());
	}
}
