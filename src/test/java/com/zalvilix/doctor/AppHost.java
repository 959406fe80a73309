/*
 * Runs the app under Robolectric as a scripted session rather than as a check, printing each
 * screen it reaches. It starts the launcher activity through an AppDriver, then applies the
 * "|"-separated steps from the system property one by one, printing after each. The driver's
 * onScreen hook also prints the screens passed through in between. The field last is shared
 * between calls so that an unchanged screen is not printed twice. Outgoing intents and the latest
 * toast are printed once and then cleared.
 */
package com.zalvilix.doctor;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part, for a person to try the app (not a test: the README's start command runs it
 * alone). Robolectric creates MyApplication from the manifest; this starts the launcher activity
 * AppStartActivity and prints each screen it reaches with its visible texts. The system property
 * "steps" holds a user's taps and typing, separated by "|": "click:TEXT_OR_ID", "type:ID=TEXT",
 * "swipe:PAGER_ID", "pull:PULL_VIEW_ID" (refresh), "pullup:PULL_VIEW_ID" (more), "notification"
 * (tap the newest one), "back".
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void run() {
		final AppDriver app = new AppDriver();
		// Hooked before start so that every screen the driver passes through is printed, not only
		// the one a step ends on.
		app.onScreen = new Runnable() {
			@Override
			public void run() {
				print(app);
			}
		};
		app.start(AppStartActivity.class, new Intent(Intent.ACTION_MAIN));
		print(app);
		String steps = System.getProperty("steps", "");
		// split takes a regex, so the bar is escaped; an unset property gives one empty step,
		// which the loop skips.
		for (String step : steps.split("\\|")) {
			if (step.isEmpty())
				continue;
			System.out.println("> " + step);
			if (step.startsWith("click:")) {
				app.click(step.substring(6));
			} else if (step.startsWith("type:")) {
				// The limit of 2 keeps later "=" in the typed text: "type:note=a=b" types "a=b"
				// into the view note.
				String[] kv = step.substring(5).split("=", 2);
				app.type(kv[0], kv[1]);
			} else if (step.startsWith("swipe:")) {
				app.swipe(step.substring(6));
			} else if (step.startsWith("pull:")) {
				app.pull(step.substring(5), true);
			} else if (step.startsWith("pullup:")) {
				app.pull(step.substring(7), false);
			} else if (step.equals("notification")) {
				app.openNotification();
			} else if (step.equals("back")) {
				app.current.onBackPressed();
				app.settle();
			}
			// Printed after every step even when the screen is unchanged, so the intents and
			// toasts that step caused still appear.
			print(app);
		}
	}

	private String last;

	private void print(AppDriver app) {
		// The key is the class name plus the visible texts: "IndexActivity [a, b]" prints as
		// "[IndexActivity] [a, b]".
		String screen = app.current.getClass().getSimpleName() + " " + app.texts();
		if (!screen.equals(last))
			System.out.println("[" + screen.replaceFirst(" ", "] "));
		last = screen;
		for (Intent out : app.leftTo)
			System.out.println("  to another app: " + out + " " + (out.getExtras() == null ? "" : out.getExtras()));
		// Cleared so that each outgoing intent is printed only once.
		app.leftTo.clear();
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
			// Reset so that the same toast is not printed again after the next step.
			ShadowToast.reset();
		}
	}
}
