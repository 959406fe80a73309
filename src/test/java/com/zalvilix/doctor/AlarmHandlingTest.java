package com.zalvilix.doctor;

import android.support.v4.view.ViewPager;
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

/** Private-doctor and expert alarms (jobs 12-14): Serve tab → PriDoctor / Expertor → DataInfo. */
@RunWith(RobolectricTestRunner.class)
public class AlarmHandlingTest {

	/** A new private-doctor alarm is listed as pending, handled on its screen, then listed as handled. */
	@Test
	public void pendingAlarmIsHandledThenListedAsHandled() {
		apiserver.ApiServer.startShared().addAlert("1001", "2001", "1", "高", "16.7", "午餐后");
		AppDriver app = AppDriver.loggedIn("13800000001", "123456");
		app.click("private_doctor_layout");
		app.clickRow("王芳", "16.7");
		assertEquals(DataInfoActivity.class, app.current.getClass());
		// A reading alarm opens on the data tab, which loads the patient's data page.
		assertEquals(1, ((ViewPager) app.find("dataInfoViewPager")).getCurrentItem());
		String page = shadowOf((WebView) app.find("lib_broswer_webview")).getLastLoadedUrl();
		assertTrue(page, page.contains("method=getBloodSugarData") && page.contains("uid=2001"));

		app.click("处理完成");
		assertEquals("处理成功", ShadowToast.getTextOfLatestToast());
		assertNotNull(app.find("已处理完成"));
		app.current.onBackPressed();
		app.settle();
		assertEquals(PriDoctorActivity.class, app.current.getClass());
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
	}

	/** The on-duty lists: the pending one is on screen, the handled one only after its tab is chosen. */
	@Test
	public void expertListsFollowTheChosenTab() {
		AppDriver app = AppDriver.loggedIn("13800000001", "123456");
		app.click("expert_relayout_layout");
		assertEquals(ExpertorActivity.class, app.current.getClass());
		assertTrue(app.current.findViewById(R.id.expert_doctor_listview).isShown());
		assertFalse(app.current.findViewById(R.id.expert_agreed_list).isShown());
		app.click("已处理");
		assertFalse(app.current.findViewById(R.id.expert_doctor_listview).isShown());
		assertTrue(app.current.findViewById(R.id.expert_agreed_list).isShown());
	}
}
