/*
 * Checks that AppService reports a new private-patient alert as a status-bar notification once
 * MainActivity has opened, and that tapping it opens the list holding that alert. The service is
 * built by hand before the alert is seeded, the test polls the notification manager while running
 * the main looper, and the service is destroyed at the end.
 */
package com.zalvilix.doctor;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zalvilix.doctor.service.AppService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AppService's alarm timer, started by MainActivity's alarm page, tells of a new alarm on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AlarmNotificationTest {

	/**
	 * Robolectric runs the service's posted work only when the main looper is idled, so the test
	 * drives the looper itself while it waits.
	 */
	@Test
	public void aNewAlarmGivesANotificationThatOpensItsList() throws InterruptedException {
		AppDriver app = AppDriver.loggedIn("13800000001", "123456");
		// the host runs the service the app starts (MyApplication, BaseSlidingFragmentActivity.onResume)
		ServiceController<AppService> service = Robolectric.buildService(AppService.class).create();
		try {
			// a private patient's alarm, newer than any the on-duty page shows
			apiserver.ApiServer.startShared().addAlert("1001", "2001", "1", "高", "13.7", "午餐后");
			app.start(MainActivity.class, new Intent(app.current, MainActivity.class));

			NotificationManager nm = (NotificationManager) app.current.getSystemService(Context.NOTIFICATION_SERVICE);
			// Waits at most 50 rounds of 100 ms, about five seconds, for notification id 1000,
			// idling the main looper each round so the service's posted checks can run.
			for (int i = 0; i < 50 && shadowOf(nm).getNotification(1000) == null; i++) {
				Thread.sleep(100);
				ShadowLooper.idleMainLooper();
			}
			Notification n = shadowOf(nm).getNotification(1000);
			assertNotNull("no alarm notification", n);
			// Only the count in the text varies, so the test matches the text with a digit pattern
			// instead of a fixed number.
			assertTrue(shadowOf(n).getContentText().toString().matches("您有\\d+条新的预警消息"));

			// Starts the screen saved in the newest notification's content intent, as a tap on it
			// would.
			app.openNotification();
			assertEquals(PriDoctorActivity.class, app.current.getClass());
			assertTrue(app.texts().contains("13.7"));
		} finally {
			// In finally so the service is destroyed even when an assertion fails and does not
			// keep running into later tests.
			service.destroy();
		}
	}
}
