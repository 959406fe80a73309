/*
 * Covers the question-and-answer service from the doctor's side: grabbing open questions, a grab
 * refused when another doctor got there first, the chat opened from a question, the monthly answer
 * record, the panel shown while answering is off, and paging of the open list. Questions are
 * seeded on the shared ApiServer, which keeps data between tests, so each question text gets a
 * System.nanoTime suffix to keep it unique and findable by exact text.
 */
package com.zalvilix.doctor;

import android.widget.ListView;

import com.easemob.chat.EMChatManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Serve tab → 问答服务: grab open questions, chat about my questions, read the answer record. */
@RunWith(RobolectricTestRunner.class)
public class AnswerQuestionsTest {

	/**
	 * Logs in as the second doctor so that doctor 1001's grab, sent through the API, plays the
	 * rival doctor.
	 */
	@Test
	public void grabbedQuestionMovesToMyQuestionsAndASecondGrabIsRefused() {
		apiserver.ApiServer server = apiserver.ApiServer.startShared();
		String mine = "运动前要加餐吗？" + System.nanoTime();
		String taken = "晚上血糖高怎么办？" + System.nanoTime();
		server.addQuestion("2002", mine);
		// addQuestion returns the new question's mid, which the direct robAnswer call needs.
		String takenMid = server.addQuestion("2004", taken);
		AppDriver app = AppDriver.loggedIn("13800000003", "654321");
		app.click("ask_anser_layout");

		app.click(mine);
		assertEquals(QuestionDetailActivity.class, app.current.getClass());
		app.click("抢答");
		assertEquals("抢答成功", ShadowToast.getTextOfLatestToast());
		assertEquals(ResponderActivity.class, app.current.getClass());
		assertTrue(app.texts().contains(mine));  // 我的问题 is shown after the grab
		app.click("我要抢答");
		assertFalse(app.texts().contains(mine));
		assertTrue(app.texts().contains(taken));

		// another doctor takes the second one while this list still shows it
		assertTrue(AppDriver.api("?app=docclinic&method=robAnswer&doctid=1001&mid=" + takenMid).contains("\"code\":1"));
		app.click(taken);
		app.click("抢答");
		assertEquals("问题已被其他医生抢答", ShadowToast.getTextOfLatestToast());
		assertEquals(ResponderActivity.class, app.current.getClass());
		// A pull down reloads the list, which must now leave out the question grabbed by the other
		// doctor.
		app.pull("res_doctor_pull_refresh_view", true);
		assertFalse(app.texts().contains(taken));
		app.click("我的问题");
		assertTrue(app.texts().contains(mine));
		assertFalse(app.texts().contains(taken));
	}

	@Test
	public void chatShowsTheStoredQuestionAndTheConversation() {
		String question = "餐后两小时血糖多少算正常？" + System.nanoTime();
		apiserver.ApiServer.startShared().addQuestion("2001", question);
		AppDriver app = AppDriver.loggedIn("13800000001", "123456");
		app.click("ask_anser_layout");
		app.click(question);
		app.click("抢答");
		app.click(question);

		assertEquals(ChatActivity.class, app.current.getClass());
		assertTrue(app.texts().contains("王芳"));
		assertTrue(app.texts().contains("患者提问"));
		assertTrue(app.texts().contains(question));
		String patient = "医生您好，我空腹是6.5。" + System.nanoTime();
		// Delivers a patient message through the chat library as if it came from the network;
		// settle runs the UI work it posts.
		EMChatManager.getInstance().receiveTextMessage("2001", patient);
		app.settle();
		assertTrue(app.texts().contains(patient));
		String reply = "餐后两小时低于10就可以。" + System.nanoTime();
		// type sets the text directly, with no key events, before the send button is tapped.
		app.type("chat_input_et", reply);
		app.click("chat_send_btn");
		assertTrue(app.texts().contains(reply));

		// 结束问答 forgets the stored question; the conversation stays
		app.click("结束问答");
		assertEquals(ResponderActivity.class, app.current.getClass());
		// Logging out of chat forces the next tap to go through the chat log-in path before the
		// chat opens.
		EMChatManager.getInstance().logout();
		app.click(question);  // logs in to chat first, then opens the chat once
		assertFalse(app.texts().contains("患者提问"));
		assertTrue(app.texts().contains(reply));
		app.current.onBackPressed();
		app.settle();
		assertEquals(ResponderActivity.class, app.current.getClass());
	}

	@Test
	public void answerRecordListsTheMonthsAnswers() {
		apiserver.ApiServer server = apiserver.ApiServer.startShared();
		String question = "胰岛素要冷藏吗？" + System.nanoTime();
		String mid = server.addQuestion("2002", question);
		// Answered directly through the API, so the record already holds it when the screen first
		// loads.
		assertTrue(AppDriver.api("?app=docclinic&method=robAnswer&doctid=1001&mid=" + mid).contains("\"code\":1"));
		AppDriver app = AppDriver.loggedIn("13800000001", "123456");
		app.click("ask_anser_layout");
		app.click("回答记录");

		assertEquals(ResponseRecordActivity.class, app.current.getClass());
		// month(0) is the heading the record screen shows for the current month.
		assertTrue(app.texts().contains(month(0)));
		assertTrue(app.texts().contains(question));
		app.click("rr_left");
		app.click("rr_left");  // nothing was answered two months ago
		assertTrue(app.texts().contains(month(-2)));
		assertTrue(app.texts().contains("本月暂无回答记录"));
		assertFalse(app.texts().contains(question));
		app.click("rr_right");
		app.click("rr_right");
		assertTrue(app.texts().contains(question));

		// the seeded 3003 was answered 49 hours before the stand-in started, and rated
		Calendar answered = Calendar.getInstance();
		answered.add(Calendar.HOUR_OF_DAY, -49);
		if (answered.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH))
			app.click("rr_left");
		app.click("可以吃水果吗？");
		assertEquals(ChatActivity.class, app.current.getClass());
		app.click("chat_evaluate_tv");
		assertEquals(DoctorEvaluateActivity.class, app.current.getClass());
		assertTrue(app.texts().containsAll(java.util.Arrays.asList("王芳", "此次评分为：5.0分", "评价内容：回答很详细")));
	}

	@Test
	public void answeringOffShowsTheSettingsPanel() {
		apiserver.ApiServer.startShared();
		// Appending 0 turns answering off and 1 turns it back on; the server is shared, so the
		// finally block restores 1 for later tests.
		String off = "jeecg/dBDoctorDoctBespeakInfoController.do?openService&doctid=1001&answer_state=";
		assertTrue(AppDriver.api(off + "0").contains("\"code\":1"));
		try {
			AppDriver app = AppDriver.loggedIn("13800000001", "123456");
			app.click("ask_anser_layout");
			assertTrue(app.texts().contains("您还没有开启问题抢答服务，开启后即可抢答患者的问题"));
			assertFalse(app.texts().contains("我要抢答"));
			app.click("去设置");  // 1001 is certified: the service settings open
			assertEquals(SettingActivity.class, app.current.getClass());
			app.click("settingLoginTipImageButton1");
			app.click("topbarRightTV");
			assertEquals(ResponderActivity.class, app.current.getClass());
			assertTrue(app.texts().contains("我要抢答"));
			assertFalse(app.texts().contains("您还没有开启问题抢答服务，开启后即可抢答患者的问题"));
		} finally {
			assertTrue(AppDriver.api(off + "1").contains("\"code\":1"));
		}
	}

	@Test
	public void pullingUpLoadsTheNextPage() {
		apiserver.ApiServer server = apiserver.ApiServer.startShared();
		// 21 questions fill the first page of 20 with at least one left over for page 2.
		for (int i = 0; i < 21; i++)
			server.addQuestion("2003", "第" + i + "个问题" + System.nanoTime());
		AppDriver app = AppDriver.loggedIn("13800000003", "654321");
		app.click("ask_anser_layout");
		ListView list = (ListView) app.find("res_doctor_listview");
		assertEquals(20, list.getCount());
		app.pull("res_doctor_pull_refresh_view", false);
		assertTrue(list.getCount() > 20);
		// HashSet.add returns false on a duplicate, so any question shown on both pages fails the
		// test.
		Set<String> mids = new HashSet<>();
		for (int i = 0; i < list.getCount(); i++)
			assertTrue(mids.add(((com.zalvilix.doctor.data.net.ResponderBean) list.getItemAtPosition(i)).getMid()));
		app.pull("res_doctor_pull_refresh_view", true);
		// A pull down starts again from page 1, so the list drops back to exactly 20 rows.
		assertEquals(20, list.getCount());
	}

	/**
	 * Builds the year-month heading for a month offset from the current one: the two-digit month,
	 * so month 3 gives 03, after a four-digit year and a hyphen.
	 */
	private static String month(int offset) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, offset);
		return String.format("%tY-%<tm", c);
	}
}
