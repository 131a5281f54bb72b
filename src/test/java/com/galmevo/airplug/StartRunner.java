/*
 * Starts the app as a launcher would and prints what each screen shows, asserting nothing. start()
 * prepares the service through AppStart and builds the splash. It then advances the main looper in
 * fixed steps and builds whichever activity the current front activity started, from that same
 * intent. print() and printTexts() walk the front activity's view tree depth first and print the
 * non-empty text of every visible TextView. A hidden view skips its whole subtree.
 */
package com.galmevo.airplug;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import testutil.AppStart;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program as the launcher does: the application from the manifest, CLibService as the
 * application asks (with the daemon bindings a device gives, see AppStart), then SplashActivity; runs the main looper through the splash delay and prints
 * each activity that comes to the front with the texts of its visible views.
 * Not a test of a job: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRunner {

	@Test
	public void start() throws Exception {
		AppStart.service();
		Activity front = Robolectric.buildActivity(SplashActivity.class).setup().get();
		boolean printed = false;
		// Twenty passes of 500 ms advance the main looper 10 seconds in all; an activity started
		// after that is neither built nor printed.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			// Each activity prints only once, on the first pass after it came to the front, after
			// that pass's idle.
			if (!printed) {
				print(front);
				printed = true;
			}
			Intent next = shadowOf(front).getNextStartedActivity();
			// getNextStartedActivity takes the started intent off the queue, so a null here means
			// nothing new was started during this pass and the front stays.
			if (next == null || next.getComponent() == null) {
				continue;
			}
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			front = Robolectric.buildActivity(cls, next).setup().get();
			printed = false;
		}
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getName());
		printTexts(activity.getWindow().getDecorView(), "   ");
	}

	private static void printTexts(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i), indent);
			}
		}
	}
}
