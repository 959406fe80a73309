/*
 * Drives the app for tests inside Robolectric, standing in for both the Android host and the user.
 * It keeps its own stack of started screens: start and push build and resume each screen, settle
 * runs posted and background work and follows the activities the app starts or finishes, and the
 * find, click, pull and type helpers act on the views of the screen on top. Helpers that act
 * always call settle afterwards, so the next call sees the screen the action led to. Static
 * helpers reach the shared ApiServer directly, as another client than the phone would.
 */
package com.zalvilix.doctor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilix.doctor.utils.AppConfig;
import com.zalvilix.doctor.utils.DBHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for tests and the launcher: starts a screen as Android would, runs the
 * posted work, follows the screens the app starts, and finds and taps views the way a user would.
 */
public class AppDriver {

	/**
	 * The screen on top of the driver's stack; every view lookup and tap goes to it.
	 */
	public Activity current;
	/** The intents that went to other apps (SMS, mail, phone, installer...), in order. */
	public final List<Intent> leftTo = new ArrayList<>();
	/** Told of each screen as it comes up (the launcher prints it). */
	public Runnable onScreen;
	/**
	 * Started screens, bottom first; the last entry is always the one current points to.
	 */
	private final List<Screen> stack = new ArrayList<>();

	/** A started screen and the request that started it, for handing its result back. */
	private static class Screen {
		ActivityController<? extends Activity> controller;
		Intent request;
		/**
		 * -1 marks a screen started without a request code, so settle hands no result back when it
		 * finishes.
		 */
		int requestCode = -1;
	}

	/**
	 * Starts the API stand-in, then the app from its launcher past the first-run guide, and logs
	 * in on the login screen as a user would (the agreement ticked).
	 */
	public static AppDriver loggedIn(String mobile, String password) {
		// atLogin already settles on the login screen, so logIn can type into its fields right
		// away.
		AppDriver app = atLogin();
		app.logIn(mobile, password);
		return app;
	}

	/** Starts the API stand-in, then the app from its launcher past the first-run guide (the login screen). */
	public static AppDriver atLogin() {
		apiserver.ApiServer.startShared();
		// Prepares the app's database before any screen opens.
		DBHelper.checkDatabase(RuntimeEnvironment.getApplication());
		// Marks the first run as done, so the app starts past its guide.
		AppConfig.setConfig("appFirstUse", false);
		AppDriver app = new AppDriver();
		app.start(AppStartActivity.class, new Intent(Intent.ACTION_MAIN));
		return app;
	}

	/** Logs in on the login screen as a user would (the agreement ticked). */
	public void logIn(String mobile, String password) {
		type("userEdittext", mobile);
		type("pwdEdittext", password);
		((CheckBox) find("loginCheckbox_doctor_treaty")).setChecked(true);
		click("loginBtn");
	}

	private static int sSerial;

	/** A mobile no one has used. */
	public static String freshMobile() {
		// Gives 137 followed by eight digits: the microsecond clock plus a counter, modulo
		// 100000000, so a value of 123 becomes 13700000123. The counter keeps two calls within the
		// same microsecond apart.
		return String.format("137%08d", (System.nanoTime() / 1000 + sSerial++) % 100000000);
	}

	/** A new doctor on the stand-in, with a name (log-in reaches the home screen): its mobile. */
	public static String newDoctor(String password, String name) {
		String mobile = freshMobile();
		apiserver.ApiServer.startShared().addDoctor(mobile, password, name);
		return mobile;
	}

	/** A request to the stand-in made by someone else than this phone (e.g. another doctor): the answer. */
	public static String api(String query) {
		// Opens a fresh connection to the server's base URL with the query appended and reads the
		// whole reply as UTF-8.
		try (InputStream in = new URL(apiserver.ApiServer.startShared().baseUrl() + query).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			// An IO failure becomes an AssertionError so the calling test fails with its cause.
			throw new AssertionError(e);
		}
	}

	/** The result.data object of the stand-in's answer to {@link #api}. */
	public static JSONObject apiData(String query) {
		try {
			return new JSONObject(api(query)).getJSONObject("result").getJSONObject("data");
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Returns the screen that is on top once the app is quiet, which may not be the one asked for
	 * if it started another.
	 */
	public Activity start(Class<? extends Activity> cls, Intent intent) {
		push(cls, intent, -1);
		return settle();
	}

	private void push(Class<? extends Activity> cls, Intent intent, int requestCode) {
		boolean singleTask = singleTask(cls);
		// Clearing the task needs CLEAR_TASK together with NEW_TASK, or a singleTask target, which
		// implies a new task.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0
				&& ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 || singleTask))
			clearTask();
		else if (singleTask && bringBack(cls, intent))
			return;
		// The screen below is paused before the new one is built, since setup runs the new screen
		// through create, start and resume.
		if (current != null && !current.isFinishing())
			stack.get(stack.size() - 1).controller.pause();
		Screen screen = new Screen();
		// setup brings the new screen all the way to resumed and visible.
		screen.controller = Robolectric.buildActivity(cls, intent).setup();
		screen.request = intent;
		screen.requestCode = requestCode;
		stack.add(screen);
		current = screen.controller.get();
		if (onScreen != null)
			onScreen.run();
	}

	/**
	 * A singleTask screen already in the task comes back with the new intent (onNewIntent), the
	 * screens above it closed, as Android does.
	 */
	private boolean bringBack(Class<? extends Activity> cls, Intent intent) {
		// Searches from the top down, so the nearest live copy of the screen is the one reused.
		for (int i = stack.size() - 1; i >= 0; i--) {
			Screen screen = stack.get(i);
			if (screen.controller.get().getClass() == cls && !screen.controller.get().isFinishing()) {
				// Only the top screen is still resumed, so only it needs pausing before it gets
				// the new intent.
				if (i == stack.size() - 1)
					screen.controller.pause();
				while (stack.size() > i + 1)
					stack.remove(stack.size() - 1).controller.get().finish();
				current = screen.controller.get();
				// The new intent reaches the existing screen, and that screen resumes; no new
				// screen is built.
				screen.controller.newIntent(intent).resume();
				if (onScreen != null)
					onScreen.run();
				return true;
			}
		}
		return false;
	}

	/** Whether the manifest starts this screen singleTask (which implies a new task). */
	private static boolean singleTask(Class<? extends Activity> cls) {
		try {
			return RuntimeEnvironment.getApplication().getPackageManager()
					.getActivityInfo(new android.content.ComponentName(RuntimeEnvironment.getApplication(), cls), 0)
					.launchMode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			// A screen that is not in the manifest counts as a standard one.
			return false;
		}
	}

	/** FLAG_ACTIVITY_CLEAR_TASK on a new task: every screen of the task is finished and destroyed. */
	private void clearTask() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			Screen screen = stack.remove(i);
			Activity activity = screen.controller.get();
			// Only the top screen is resumed; the ones below were paused when something was pushed
			// over them.
			if (activity == current)
				screen.controller.pause();
			activity.finish();
			screen.controller.stop().destroy();
		}
		// With current null, the following push has nothing to pause.
		current = null;
	}

	/**
	 * Runs posted work and background answers until the app is quiet (a few rounds with no new
	 * screen), following each screen the app starts and returning to the one below a finished
	 * one, with its result.
	 */
	public Activity settle() {
		int waited = 0;
		// Ends after eight rounds in a row in which nothing happened; every new or returned screen
		// sets quiet to -1, which the loop raises back to 0.
		for (int quiet = 0; quiet < 8; quiet++) {
			ShadowLooper.idleMainLooper();
			// Moves the scheduler 500 ms ahead, so delayed posts and timers within that span run.
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
			ShadowActivity.IntentForResult forResult = shadowOf(current).getNextStartedActivityForResult();
			Intent next = shadowOf(current).getNextStartedActivity();
			// A start for a result comes first, so its request code is kept for the result to come
			// back.
			if (forResult != null)
				next = forResult.intent;
			// An intent with no component, or one naming another package, is left to other apps.
			if (next != null && (next.getComponent() == null
					|| !next.getComponent().getPackageName().equals(current.getPackageName()))) {
				// another app's screen (SMS, mail, phone, installer, gallery): noted, not started
				leftTo.add(next);
				next = null;
			}
			if (next != null) {
				try {
					push(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next,
							forResult != null ? forResult.requestCode : -1);
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				quiet = -1;
				continue;
			}
			// A finished top screen is dropped along with any finishing screens under it, but the
			// bottom entry always stays.
			if (current.isFinishing() && stack.size() > 1) {
				Screen done = stack.remove(stack.size() - 1);
				while (stack.size() > 1 && stack.get(stack.size() - 1).controller.get().isFinishing())
					stack.remove(stack.size() - 1);
				Screen top = stack.get(stack.size() - 1);
				current = top.controller.get();
				if (!current.isFinishing()) {
					// A result goes back only to a screen that started this one for a result, with
					// the result code and intent the finished screen set.
					if (done.requestCode >= 0)
						shadowOf(current).receiveResult(done.request, shadowOf(done.controller.get()).getResultCode(),
								shadowOf(done.controller.get()).getResultIntent());
					top.controller.resume();
					if (onScreen != null)
						onScreen.run();
				}
				quiet = -1;
				continue;
			}
			// While web requests are running the round doesn't count as quiet, for at most 600
			// rounds, which is about 30 seconds of 50 ms sleeps.
			if (requestsInFlight() && waited++ < 600)
				quiet = -1;
			try {
				// Real time passes so the request threads, which the looper doesn't drive, can
				// finish.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return current;
	}

	/** Whether the app's web requests (lib.core.WebRequest's worker pools) still have work. */
	private static boolean requestsInFlight() {
		// Reads the private static map of worker pools by reflection.
		java.util.Map<?, ?> pools = org.robolectric.util.ReflectionHelpers.getStaticField(
				com.zalvilix.lib.core.WebRequest.class, "mPools");
		synchronized (com.zalvilix.lib.core.WebRequest.class) {
			for (Object pool : pools.values()) {
				// The cast assumes every pool is a ThreadPoolExecutor; both running tasks and
				// queued tasks count as work in flight.
				java.util.concurrent.ThreadPoolExecutor executor = (java.util.concurrent.ThreadPoolExecutor) pool;
				if (executor.getActiveCount() > 0 || !executor.getQueue().isEmpty())
					return true;
			}
		}
		return false;
	}

	/** Taps the shown view whose text is the given one, or the view of that id name. */
	public void click(String textOrId) {
		View v = find(textOrId);
		// The error lists the texts on screen, so the message shows what could have been tapped
		// instead.
		if (v == null)
			throw new AssertionError("no view '" + textOrId + "' on " + current.getClass().getSimpleName()
					+ ": " + texts());
		tap(v);
		settle();
	}

	/** Taps the shown list row that holds all these texts (e.g. a patient's name and a reading). */
	public void clickRow(String... texts) {
		// Windows are searched topmost first, so a row in a dialog wins over one on the screen
		// below it.
		for (View root : roots()) {
			View row = row(root, Arrays.asList(texts));
			if (row != null) {
				tap(row);
				settle();
				return;
			}
		}
		throw new AssertionError("no row " + Arrays.toString(texts) + ": " + texts());
	}

	private static View row(View v, List<String> want) {
		if (!v.isShown())
			return null;
		// A row is a direct child of a list; it matches when its visible texts, trimmed, include
		// every wanted text exactly.
		if (v.getParent() instanceof android.widget.AdapterView) {
			List<String> has = new ArrayList<>();
			collect(v, has);
			if (has.containsAll(want))
				return v;
		}
		// Hidden subtrees were already cut off above, so only visible rows are searched.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View row = row(((ViewGroup) v).getChildAt(i), want);
			if (row != null)
				return row;
		}
		return null;
	}

	/**
	 * Taps a view as a finger would: the touch goes to the view or to the first clickable view
	 * holding it, or, inside a list, to the list's row.
	 */
	public static void tap(View v) {
		// Walks up from the view to the root; if nothing on the way is clickable or in a list, the
		// tap does nothing.
		for (View at = v; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
			if (at.isClickable() || at.hasOnClickListeners()) {
				at.performClick();
				return;
			}
			if (at.getParent() instanceof android.widget.AdapterView) {
				android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) at.getParent();
				// The row's position comes from the list itself, so the item click gets the same
				// position and id a touch would give.
				int position = list.getPositionForView(at);
				list.performItemClick(at, position, list.getItemIdAtPosition(position));
				return;
			}
		}
	}

	/** Swipes the pager of that id name one page on, as a finger would. */
	public void swipe(String idName) {
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) find(idName);
		// No bounds check is made here; a pager already on its last page is handed a page past the
		// end.
		pager.setCurrentItem(pager.getCurrentItem() + 1);
		settle();
	}

	/** Taps the newest notification in the status bar: the screen it holds comes up. */
	public void openNotification() {
		android.app.NotificationManager nm = (android.app.NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// The last posted notification is taken as the newest.
		List<android.app.Notification> all = shadowOf(nm).getAllNotifications();
		if (all.isEmpty())
			throw new AssertionError("no notification");
		// The intent saved in the notification's pending intent is started as the app would start
		// it, so the screen goes through start and settle.
		Intent intent = shadowOf(all.get(all.size() - 1).contentIntent).getSavedIntent();
		try {
			start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Pulls the pull-to-refresh view of that id name as a finger would: down from the top of its
	 * list (refresh), or up from the bottom (more).
	 */
	public void pull(String idName, boolean down) {
		ViewGroup pull = (ViewGroup) find(idName);
		// The inner list is first scrolled to its top or bottom, so the gesture starts where a
		// finger's would; settle then lets the scroll lay out.
		for (int i = 0; i < pull.getChildCount(); i++)
			if (pull.getChildAt(i) instanceof android.widget.AbsListView) {
				android.widget.AbsListView list = (android.widget.AbsListView) pull.getChildAt(i);
				list.setSelection(down ? 0 : list.getCount() - 1);
			}
		settle();
		long t = SystemClock.uptimeMillis();
		// Twenty moves of 30 px from y 300 make a 600 px drag, ending at 900 when pulling down or
		// at -300 when pulling up, released 300 ms after it began.
		float y = 300;
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int i = 0; i < 20; i++) {
			y += down ? 30 : -30;
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, y, 0));
		settle();
	}

	/**
	 * Waits for the image view of that id name to show a picture that wide (a placeholder has
	 * another width): the picture, or null.
	 */
	public Bitmap picture(String idName, int width) {
		// Tries 20 times, settling between tries so image loads can finish; a drawable of any
		// other width is taken for a placeholder.
		for (int i = 0; i < 20; i++) {
			Drawable d = ((ImageView) find(idName)).getDrawable();
			if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == width)
				return ((BitmapDrawable) d).getBitmap();
			settle();
		}
		return null;
	}

	public void type(String idName, String text) {
		View v = find(idName);
		if (!(v instanceof TextView))
			throw new AssertionError("no field " + idName + " on " + current.getClass().getSimpleName());
		((TextView) v).setText(text);
		settle();
	}

	public View find(String textOrId) {
		// getIdentifier gives 0 when no id has that name, and only then is the string matched as
		// text; a string that names an id is never matched as text.
		int id = current.getResources().getIdentifier(textOrId, "id", current.getPackageName());
		for (View root : roots()) {
			View v = find(root, textOrId, id);
			if (v != null)
				return v;
		}
		return null;
	}

	/** The current screen's windows, topmost first: its pop-ups and dialogs, then the screen. */
	private List<View> roots() {
		List<View> roots = new ArrayList<>();
		View decor = current.getWindow().getDecorView();
		// Only windows tied to this screen's token or its application token are kept; adding each
		// at index 0 puts the latest-added, topmost, window first.
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
			IBinder token = root.getLayoutParams() instanceof WindowManager.LayoutParams
					? ((WindowManager.LayoutParams) root.getLayoutParams()).token : null;
			if (root != decor && root.isShown() && token != null
					&& (token == decor.getWindowToken() || token == decor.getApplicationWindowToken()))
				roots.add(0, root);
		}
		// The latest dialog is added if it is showing and was not already found among the window
		// views.
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && !roots.contains(dialog.getWindow().getDecorView()))
			roots.add(0, dialog.getWindow().getDecorView());
		roots.add(decor);
		return roots;
	}

	/** The first shown view with that id, or else with that text. */
	private static View find(View v, String text, int id) {
		if (!v.isShown())
			return null;
		// With an id, only the id is compared; otherwise the view must be a TextView whose whole
		// text equals the string.
		if (id != 0 ? v.getId() == id : v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = find(g.getChildAt(i), text, id);
				if (f != null)
					return f;
			}
		}
		return null;
	}

	/** The texts a user sees on the current screen (and its dialog). */
	public List<String> texts() {
		List<String> out = new ArrayList<>();
		for (View root : roots())
			collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (!v.isShown())
			return;
		if (v instanceof TextView) {
			// Texts are trimmed and empty ones skipped, so equality checks in tests ignore
			// padding.
			String t = ((TextView) v).getText().toString().trim();
			if (t.length() > 0)
				out.add(t);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			// Depth-first in child order, so the texts come in layout order within each window,
			// topmost window first.
			for (int i = 0; i < g.getChildCount(); i++)
				collect(g.getChildAt(i), out);
		}
	}
}
