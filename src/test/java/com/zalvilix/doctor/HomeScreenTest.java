/*
 * Checks which tab the home screen opens on and the update flow, against the shared ApiServer. The
 * API server's service switch and version settings are changed between app starts, and each new
 * AppDriver start shows the effect. The update tests set a version before login, then follow the
 * dialog, the download notification and the install intent. Because the server is shared, @After
 * sets the version back to none, so later tests do not see an update dialog.
 */
package com.zalvilix.doctor;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zalvilix.doctor.utils.LoginUtil;
import com.zalvilix.lib.config.AppManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen: the start tab from the doctor's permissions, and the update check with its download. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	/**
	 * Runs after every test: version 0 is never newer than the installed app, so no update dialog
	 * is offered.
	 */
	@After
	public void noUpdate() {
		ApiServer.startShared().setVersion(0, false, "");
	}

	@Test
	public void startTabFollowsThePermissions() {
		// a new doctor with no service on, past the first-run guide and the login, starts on the clinic tab
		String mobile = AppDriver.newDoctor("111111", "新医生");
		AppDriver app = new AppDriver();
		app.start(AppStartActivity.class, new Intent(Intent.ACTION_MAIN));
		// Two swipes reach the last of the guide's three pages, where the go button is.
		app.swipe("viewPagerContent");
		app.swipe("viewPagerContent");
		app.click("lead_btn_go");
		app.logIn(mobile, "111111");
		assertEquals(IndexActivity.class, app.current.getClass());
		// The clinic tab is recognised by go_to_setting and the service tab by ask_anser_layout;
		// only one of the two is present.
		assertNotNull(app.find("go_to_setting"));
		assertNull(app.find("ask_anser_layout"));
		// with Q&A on, the next start (no guide again) opens on the service tab
		AppDriver.api("jeecg/dBDoctorDoctBespeakInfoController.do?openService&answer_state=1&doctid="
				+ LoginUtil.getLoginDoctorId(app.current));
		// A fresh start after the service is switched on: neither the guide nor the login is shown
		// again, and the app goes straight to home.
		app = new AppDriver();
		app.start(AppStartActivity.class, new Intent(Intent.ACTION_MAIN));
		assertEquals(IndexActivity.class, app.current.getClass());
		assertNotNull(app.find("ask_anser_layout"));
		assertNull(app.find("go_to_setting"));
		app.click("index_btn_02_index");
		assertTrue(app.texts().contains("患者管理"));
		app.click("index_btn_04_index");
		assertTrue(app.texts().contains("账户设置"));
	}

	@Test
	public void newerVersionIsDownloadedAndInstalled() {
		ApiServer.startShared().setVersion(201, false, "修复问题");
		AppDriver app = AppDriver.loggedIn("13800000001", "123456");
		assertTrue(app.texts().toString(), app.texts().contains("发现新版本"));
		// Version code 201 is shown as 2.0.1, together with the update notes.
		assertTrue(app.texts().toString().contains("最新版本2.0.1") && app.texts().toString().contains("修复问题"));
		app.find("立即更新").performClick();
		NotificationManager nm = (NotificationManager) app.current.getSystemService(Context.NOTIFICATION_SERVICE);
		// Starting the download posts exactly one notification.
		assertEquals(1, shadowOf(nm).size());
		Intent install = null;
		// The download runs off the main thread, so the loop polls up to 100 times, 50 ms apart
		// (about 5 seconds), running the main looper each time so that a posted install can start.
		for (int i = 0; i < 100 && install == null; i++) {
			ShadowLooper.idleMainLooper();
			install = shadowOf(app.current).getNextStartedActivity();
			sleep();
		}
		assertNotNull(install);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent points to the downloaded package file, which must not be empty; the
		// notification is gone by then.
		assertTrue(new File(install.getData().getPath()).length() > 0);
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void onlyANewerVersionIsOfferedAndAForcedOneRefusedCloses() {
		// the installed versionCode is 100: the same version is no update
		ApiServer.startShared().setVersion(100, true, "");
		AppDriver app = AppDriver.loggedIn("13800000001", "123456");
		assertEquals(IndexActivity.class, app.current.getClass());
		assertFalse(app.texts().contains("发现新版本"));
		// A forced update with version 101, one above the installed version, is offered at the
		// next start.
		ApiServer.startShared().setVersion(101, true, "");
		app = new AppDriver();
		app.start(AppStartActivity.class, new Intent(Intent.ACTION_MAIN));
		assertTrue(app.texts().contains("发现新版本"));
		// Refusing a forced update finishes the screen and leaves AppManager with no current
		// activity.
		app.click("退出程序");
		assertTrue(app.current.isFinishing());
		assertNull(AppManager.getAppManager().currentActivity());
	}

	private static void sleep() {
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			// The interrupt flag is restored so that the polling caller can still see it.
			Thread.currentThread().interrupt();
		}
	}
}
