/*
 * Three Robolectric tests drive the heating valve screens for one sample slave and check either
 * the arguments of the last recorded native call or the text the page shows. The first drags the
 * temperature wheel. The second starts the shortcut countdown, destroys the page and checks that
 * the countdown text stops changing. The third saves a new timer in the editor, then hands the
 * editor's result back to the timer list and reads the list's single row.
 */
package com.galmevo.rf.heating;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.HeatingValveTemp;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.ShortcutPower;
import com.ixnezo.clib.Slave;
import com.ixnezo.view.HorizontalWheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import testutil.RfGateway;
import testutil.TabPage;
import testutil.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HeatingValveTabActivityTest {

	@Test
	public void draggingTheWheelTwoStepsSetsValveOneDegreeWarmer() {
		Obj valve = RfGateway.slave(300100000053L);
		HeatingValveControlActivity panel = TabPage.ofSlave(valve, HeatingValveTabActivity.class, 0, HeatingValveControlActivity.class);
		HorizontalWheelView wheel = (HorizontalWheelView) panel.findViewById(R.id.hor_wheelview);
		// The drag below moves two fifths of the wheel's width to the left. That counts as two
		// steps, and the test expects manual_temp to end at 210.
		float step = wheel.getWidth() / 5f, x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x - 2 * step, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x - 2 * step, y, 0));
		// Twenty rounds of 100 ms give the wheel two seconds of looper time to settle.
		// computeScroll is called by hand after each round to advance the scroll, since nothing is
		// drawn here.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			wheel.computeScroll();
		}
		// The call must exist before its arguments are read. Its first argument is the valve's
		// handle and its second is a HeatingValveTemp.
		ClibNative.Call call = RfGateway.lastCall("ClHeatingValveTempCtrl");
		assertNotNull(call);
		assertEquals(valve.handle, call.args[0]);
		assertEquals(210, ((HeatingValveTemp) call.args[1]).manual_temp);
	}

	@Test
	public void closedPageStopsItsCountdown() throws InterruptedException {
		Obj valve = RfGateway.slave(300100000053L);
		// a valve that offers the quick on/off countdown
		((Slave) valve).is_support_public_shortcuts_onoff = true;
		((Slave) valve).shortcuts_onoff = new ShortcutPower();
		ActivityController<HeatingValveControlActivity> page = Robolectric.buildActivity(HeatingValveControlActivity.class,
				new Intent().putExtra("handle", valve.handle).putExtra("sn", valve.sn)).setup();
		// The tap starts the countdown, and the two idle seconds let it tick before the page goes
		// away.
		page.get().findViewById(R.id.imv_set_timer).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		TextView countdown = (TextView) page.get().findViewById(R.id.tv_shortcut_timer);
		page.pause().stop().destroy();
		String left = countdown.getText().toString();
		// A real sleep covers timers that run on wall-clock time rather than on the looper's
		// clock. idle() then runs anything they posted to the main thread, so the unchanged text
		// shows nothing is still updating it.
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(left, countdown.getText().toString());
	}

	@Test
	public void savedTimerTellsTheListToWaitForTheValve() {
		Obj valve = RfGateway.slave(300100000053L);
		// the valve's settings open its timer list, empty at first; its on/off choice opens the editor
		ActivityController<HeatingNewTimerListActivity> list = Robolectric.buildActivity(HeatingNewTimerListActivity.class,
				new Intent().putExtra("handle", valve.handle)).setup();
		list.get().findViewById(R.id.rl_timer_empty_style_onoff).performClick();
		// Pausing the list matches it being covered by the editor, and resume() below brings it
		// back.
		list.pause();
		// The editor is built from the exact intent the list started for a result, so it gets the
		// same extras as in the app.
		Intent it = shadowOf(list.get()).getNextStartedActivityForResult().intent;
		HeatingNewTimerEditActivity page = Robolectric.buildActivity(HeatingNewTimerEditActivity.class, it).setup().get();
		// The save control is found by its visible text.
		Views.withText(page.getWindow().getDecorView(), page.getString(R.string.common_save)).performClick();
		ClibNative.Call call = RfGateway.lastCall("ClRfTimerSet");
		assertEquals(valve.handle, call.args[0]);
		assertEquals(HeatingNewTimerListActivity.ACTIVITY_RESULT_CODE_TIMER_SAVE, shadowOf(page).getResultCode());
		// back on the list, which waits a moment for the valve, the new timer shows
		shadowOf(list.get()).receiveResult(it, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		list.resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ListView rows = (ListView) list.get().findViewById(R.id.swipe_list);
		assertEquals(1, rows.getAdapter().getCount());
		// The row's time text must equal the description of the timer that was sent in
		// ClRfTimerSet.
		assertEquals(((CommTimer) call.args[1]).getTimerDesc(page),
				((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.timer_time)).getText().toString());
	}
}
