/*
 * Finds views by the text or word they show and drives them with synthetic touches. withText,
 * tapRow and overlay find and click views in dialogs that have no ids. tap sends its events to the
 * view itself, while touch, hold and drag send them to the window's root view, as a real finger
 * would. frames draws the window frame by frame until its animations end, and turnTimeRow sets a
 * timer row's time in its wheel dialog.
 */
package testutil;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.WordImageButton;
import com.ixnezo.view.WordImageView;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Finds views by what they show, for dialogs that are built without ids, and taps them. */
public class Views {

	/** The first view under root that shows exactly this text, or this word on its image, or null. */
	public static View withText(View root, String text) {
		// The text must match exactly after toString; WordImageView and WordImageButton are
		// matched by their getWord instead.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())
				|| root instanceof WordImageView && text.equals(((WordImageView) root).getWord())
				|| root instanceof WordImageButton && text.equals(((WordImageButton) root).getWord())) {
			return root;
		}
		// The loop condition also tests for ViewGroup, so a leaf view ends the search at once.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View v = withText(((ViewGroup) root).getChildAt(i), text);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	/** Taps the dialog row that shows text: the row's own click, or its list's item click. */
	public static void tapRow(View root, String text) {
		View v = withText(root, text);
		// The text must be shown under root, else v is null and this throws. The loop climbs until
		// it reaches a view with a click listener or the direct child of an AdapterView.
		while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		if (v.hasOnClickListeners()) {
			v.performClick();
		} else {
			// With no listener found, v is a row of the list, and the list's item click fires at
			// v's position and item id.
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			int pos = list.getPositionForView(v);
			list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
		}
	}

	/** The dialog that CustomDialog lays over the page: the last view added to the page's decor. */
	public static View overlay(Activity page) {
		ViewGroup decor = (ViewGroup) page.getWindow().getDecorView();
		// The decor's most recently added child is taken as the dialog.
		return decor.getChildAt(decor.getChildCount() - 1);
	}

	/** Touches v down and up at (x, y). */
	public static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down and up share one time, so this is an instant tap at (x, y) in v's own coordinates;
		// only v and its children see the events, not its parents.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A finger on the middle of v as its laid-out window shows it, scrolled to: down and up sent to the window's decor view. */
	public static void touch(View v) {
		shadowOf(Looper.getMainLooper()).idle();
		// Asks the scrolling parents to bring v fully into view, then idles so that the scroll is
		// laid out before v's place is read.
		v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
		shadowOf(Looper.getMainLooper()).idle();
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// The tap lands on the root at v's centre in window coordinates: v at (40, 300) sized
		// 100×50 is tapped at (90, 325), so parents may intercept it as they would a real finger.
		tap(v.getRootView(), at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger held still on the middle of v in its laid-out window for a second, then lifted. */
	public static void hold(View v) {
		shadowOf(Looper.getMainLooper()).idle();
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		View root = v.getRootView();
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advances the looper clock one second between down and up, so long-press timeouts fire;
		// the up carries the uptime after that second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger laid on the middle of v in its laid-out window, moved dx, dy px in steps and held still (no fling), then lifted. */
	public static void drag(View v, int dx, int dy) {
		shadowOf(Looper.getMainLooper()).idle();
		int[] at = new int[2];
		v.getLocationInWindow(at);
		int x = at[0] + v.getWidth() / 2, y = at[1] + v.getHeight() / 2;
		View root = v.getRootView();
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves, 20 ms apart, each to the next tenth of the way: dx 100 gives +10, +20, …
		// +100. Integer division truncates, so dx 15 gives 1, 3, 4, ….
		for (int i = 1; i <= 10; i++) {
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
		}
		// The last move repeats the end point at t+1000, 800 ms after the previous one, so the
		// velocity is near zero and no fling starts; the up shares that time.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The list row that holds v, once v is seen to show within the row's height. */
	public static View rowShowing(View v) {
		View row = v;
		// v must lie inside an AdapterView, else the climb runs past the top of the tree and
		// fails.
		while (!(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		int[] at = new int[2], rowAt = new int[2];
		v.getLocationInWindow(at);
		row.getLocationInWindow(rowAt);
		// Fails when v is hidden, has zero height, or reaches outside its row: with a row at y 100
		// of height 80, a v at y 150 of height 40 ends at 190 > 180 and fails.
		if (!v.isShown() || v.getHeight() == 0 || at[1] < rowAt[1] || at[1] + v.getHeight() > rowAt[1] + row.getHeight()) {
			throw new AssertionError("not shown within its row: " + v);
		}
		return row;
	}

	/** Lets v's window draw its frames for ms milliseconds, as the screen does, so that its animations run to their end (a drawer slides open, a faded view lets go of touches). */
	public static void frames(View v, int ms) {
		View root = v.getRootView();
		Canvas screen = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		// Each 16 ms step advances the looper and then draws the whole window, about one frame at
		// 60 per second; ms 100 gives 7 frames, at 0, 16, … 96.
		for (int t = 0; t < ms; t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			root.draw(screen);
		}
		// A final idle runs whatever the last frame posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Turns a timer editor's time row at this position to hour:min, in the wheel dialog it opens. */
	public static void turnTimeRow(ListView rows, int position, int hour, int min) {
		// Clicks a row built anew by the adapter; its listener opens the wheel dialog that
		// getLatestDialog then returns.
		rows.getAdapter().getView(position, null, rows).findViewById(R.id.rl_timer_edit_bar).performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((WheelView) dialog.findViewById(R.id.dialog_wheel1)).setCurrentItem(hour);
		((WheelView) dialog.findViewById(R.id.dialog_wheel2)).setCurrentItem(min);
		// OK applies both wheels, whose items were set by index straight from hour and min.
		dialog.findViewById(R.id.custom_dialog_btn_ok).performClick();
	}
}
