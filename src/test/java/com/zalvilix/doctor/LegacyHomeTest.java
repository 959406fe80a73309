/*
 * Opens the older sliding-menu MainActivity directly after a normal login and drives it through
 * AppDriver. The tests cover the left-menu pages, the right-menu invite screen and logout, and the
 * patient search with its history. Search history lives in SearchData, keyed here by 1001 and 1;
 * one test seeds it directly to check the ten-key limit. The helper home must run first, because
 * it performs the login that MainActivity's data depends on.
 */
package com.zalvilix.doctor;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.zalvilix.doctor.data.db.SearchData;
import com.zalvilix.doctor.utils.LoginUtil;
import com.zalvilix.doctor_yuanwai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The earlier sliding-menu home (MainActivity), opened as the update-download notification opens
 * it, with its alarm, patient and settings pages, its right menu and the patient search.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyHomeTest {

	@Test
	public void opensWithItsPagesAndTheMenuToggles() {
		// An alert is seeded on the server for doctor 1001, so the alarm page has an entry ("陈静")
		// to show.
		apiserver.ApiServer.startShared().addAlert("1001", "2003", "0", "高", "12.6", "午餐后");
		AppDriver app = home();
		SlidingMenu menu = ((MainActivity) app.current).getLeftRightSlidingMenu();
		assertTrue("the menu opens by itself", menu.isMenuShowing());
		assertTrue(app.texts().containsAll(List.of("张明", "值班", "私人", "已处理", "陈静")));

		// Choosing a page closes the menu; the patient page adds a search button to the top bar.
		app.click("患者管理");
		assertFalse(menu.isMenuShowing());
		assertTrue(app.texts().containsAll(List.of("王芳", "刘强")));
		assertTrue(app.find("topbarSearchButton") != null);

		app.click("topbarLeftButton");
		assertTrue(menu.isMenuShowing());
		app.click("设置");
		assertEquals("张明", ((TextView) app.find("expert_name")).getText().toString());
		// The settings pager's second page shows the account number.
		app.swipe("mainSettingViewPager");
		assertEquals("13800000001", ((TextView) app.find("account_text")).getText().toString());

		// the settings pages come back after another page was shown
		app.click("topbarLeftButton");
		app.click("预警咨询");
		assertTrue(app.texts().contains("陈静"));
		app.click("topbarLeftButton");
		app.click("设置");
		// The settings pages are rebuilt after another page was shown in between.
		assertTrue(app.find("expert_name") != null);

		// the back key opens the menu
		app.current.onBackPressed();
		app.settle();
		assertTrue(menu.isMenuShowing());
	}

	@Test
	public void rightMenuOpensTheInviteScreenAndLogsOut() {
		// The right menu opens from topbarRightButton.
		AppDriver app = home();
		app.click("topbarRightButton");
		app.click("邀请注册");
		assertEquals(InviteRegisterActivity.class, app.current.getClass());
		app.current.onBackPressed();
		app.settle();

		app.click("topbarRightButton");
		app.click("退出登录");
		app.click("确定");
		assertEquals(LoginActivity.class, app.current.getClass());
		// After logout the stored doctor id is the empty string.
		assertEquals("", LoginUtil.getLoginDoctorId(app.current));
	}

	@Test
	public void aPatientSearchIsKeptInTheHistoryAndFindsThePatient() {
		AppDriver app = home();
		app.click("患者管理");
		app.click("topbarSearchButton");
		// A search for "王" returns only the patients whose names match it.
		app.type("search_history_Edittext", "王");
		app.click("searchHistoryManageButton");
		assertEquals(SearchResultActivity.class, app.current.getClass());
		assertTrue(app.texts().contains("王芳"));
		assertFalse(app.texts().contains("刘强"));

		// Two back presses leave the results and the history screen; reopening search shows the
		// saved key, and tapping it searches again.
		app.current.onBackPressed();
		app.settle();
		app.current.onBackPressed();
		app.settle();
		app.click("topbarSearchButton");
		assertEquals(List.of("王"), history(app));
		app.click("王");
		assertEquals(SearchResultActivity.class, app.current.getClass());
		assertTrue(app.texts().containsAll(List.of("搜索:王", "王芳")));
	}

	@Test
	public void theHistoryKeepsEachKeyOnceAndForgetsDeletedOnesAndEmptySearches() {
		AppDriver app = home();
		app.click("患者管理");
		app.click("topbarSearchButton");
		// An empty search is refused with a toast and the history screen stays open.
		app.click("searchHistoryManageButton");
		assertEquals(SearchHistoryActivity.class, app.current.getClass());
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		// After each search, one back press returns to the history screen for the next key.
		for (String key : new String[] { "刘", "王", "刘" }) {
			app.type("search_history_Edittext", key);
			app.click("searchHistoryManageButton");
			app.current.onBackPressed();
			app.settle();
		}
		app.click("search_history_Edittext");
		// Searching 刘, 王 and 刘 again leaves each key once, newest first.
		assertEquals(List.of("刘", "王"), history(app));

		((View) app.find("王").getParent().getParent()).findViewById(R.id.delete_search_history_lsit_item).performClick();
		// The delete icon sits in the row two levels above the "王" text; after it is clicked,
		// reopening search shows only "刘".
		app.current.onBackPressed();
		app.settle();
		app.click("topbarSearchButton");
		assertEquals(List.of("刘"), history(app));

		// with ten keys or more, a new search first drops the oldest down to nine
		app.current.onBackPressed();
		app.settle();
		// 刘 plus k0 to k9 makes eleven keys; the new search drops the two oldest, 刘 and k0,
		// leaving k1 to k9, then adds 新 for ten.
		for (int i = 0; i < 10; i++)
			SearchData.insertOneData(1001, 1, "k" + i);
		app.click("topbarSearchButton");
		app.type("search_history_Edittext", "新");
		app.click("searchHistoryManageButton");
		List<String> keys = new ArrayList<>();
		for (SearchData data : SearchData.queryData(1001, 1))
			keys.add(data.key);
		assertEquals(List.of("新", "k9", "k8", "k7", "k6", "k5", "k4", "k3", "k2", "k1"), keys);

		// a history screen left within its first second shows no drop-down afterwards
		PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ActivityController<SearchHistoryActivity> left = Robolectric.buildActivity(SearchHistoryActivity.class).setup();
		left.get().onBackPressed();
		left.pause().stop().destroy();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertSame(shown, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	/** Logs in, then starts MainActivity as the update-download notification's intent does. */
	private static AppDriver home() {
		// Logging in normally first stores the session that MainActivity reads.
		AppDriver app = AppDriver.loggedIn("13800000001", "123456");
		app.start(MainActivity.class, new Intent(app.current, MainActivity.class));
		return app;
	}

	/** The keys the search-history drop-down shows (none when it is closed). */
	private static List<String> history(AppDriver app) {
		ViewGroup list = (ViewGroup) app.find("search_history_listview");
		List<String> keys = new ArrayList<>();
		// A closed drop-down has no list view, so the null check makes the result empty.
		for (int i = 0; list != null && i < list.getChildCount(); i++)
			keys.add(((TextView) list.getChildAt(i).findViewById(R.id.search_history_adapter_textview)).getText().toString());
		return keys;
	}
}
