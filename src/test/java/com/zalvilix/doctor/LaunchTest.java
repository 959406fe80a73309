/*
 * Checks where the splash leads: to the three-page guide on first use, and to the login screen
 * once the first-use flag is off. The flag lives in AppConfig and is set here before the app
 * starts.
 */
package com.zalvilix.doctor;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.zalvilix.doctor.utils.AppConfig;
import com.zalvilix.doctor.utils.DBHelper;
import com.zalvilix.doctor_yuanwai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The app's start: splash, the first-run guide, the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void firstUseShowsTheGuideThenLogin() {
		AppDriver app = new AppDriver();
		app.start(AppStartActivity.class, new Intent(Intent.ACTION_MAIN));
		assertEquals(EnterHelpActivity.class, app.current.getClass());
		// The guide has three pages, so two swipes reach the last one with the go button.
		ViewPager pager = (ViewPager) app.current.findViewById(R.id.viewPagerContent);
		assertEquals(3, pager.getAdapter().getCount());
		app.swipe("viewPagerContent");
		app.swipe("viewPagerContent");
		app.click("lead_btn_go");
		assertEquals(LoginActivity.class, app.current.getClass());
	}

	@Test
	public void laterStartsGoStraightToLogin() {
		// The database helper runs first, then the first-use flag is cleared, so the splash skips
		// the guide.
		DBHelper.checkDatabase(RuntimeEnvironment.getApplication());
		AppConfig.setConfig("appFirstUse", false);
		AppDriver app = new AppDriver();
		app.start(AppStartActivity.class, new Intent(Intent.ACTION_MAIN));
		assertEquals(LoginActivity.class, app.current.getClass());
	}
}
