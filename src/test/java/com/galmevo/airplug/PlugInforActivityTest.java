/*
 * Robolectric tests for a legacy plug's page and its timers. open() logs the plug in on the
 * device-login page and builds whichever page the bridge intent names, asserting it is the plug
 * page. timers() goes on to the timer list and keeps its controller in the list field. addTimer()
 * then pushes that list to the back so a test can bring it forward again after saving. Plug
 * commands are checked through RfGateway.lastCall. Results are rechecked on a page built again
 * from the same intent, so they must come from device state and not from the old views.
 */
package com.galmevo.airplug;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.PlugTimer;
import com.ixnezo.utils.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import testutil.AppStart;
import testutil.DeviceAccount;
import testutil.Family;
import testutil.RfGateway;
import testutil.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts from a fresh login, so state such as cleared power or added timers does not
 * carry between tests.
 */
@RunWith(RobolectricTestRunner.class)
public class PlugInforActivityTest {

	/** Logs the legacy plug in on the device-login page and opens the page the bridge names. */
	private static PlugInforActivity open() {
		Intent bridge = DeviceAccount.loginOnPage("900100000008", "123456");
		// The bridge's "class" extra decides which page the sn opens; this guards that the plug sn
		// routes here.
		assertEquals(PlugInforActivity.class.getName(), bridge.getStringExtra("class"));
		return Robolectric.buildActivity(PlugInforActivity.class, DeviceAccount.throughBridge(bridge)).setup().get();
	}

	/**
	 * Kept so a test can move the timer list through pause/stop and restart/resume around the add
	 * page, like real navigation.
	 */
	private ActivityController<PlugTimerListActivity> list;

	/** Goes from the plug page to its timer list. */
	private PlugTimerListActivity timers() {
		PlugInforActivity page = open();
		page.findViewById(R.id.button_timer).performClick();
		list = Robolectric.buildActivity(PlugTimerListActivity.class, shadowOf(page).getNextStartedActivity()).setup();
		return list.get();
	}

	/** Goes from the plug page through its timer list's "+" to the new-timer page, the list going to the back. */
	private PlugAddTimerActivity addTimer() {
		PlugTimerListActivity timers = timers();
		timers.imgvBtn2.performClick();
		// The list goes to the background as it would behind the add page, so the later
		// restart().resume() makes it show again.
		list.pause().stop();
		return Robolectric.buildActivity(PlugAddTimerActivity.class, shadowOf(timers).getNextStartedActivity()).setup().get();
	}

	/** The list's rows' names. */
	private static String names(PlugTimerListActivity timers) {
		ListView rows = (ListView) timers.findViewById(R.id.lv_timer_list);
		String names = "";
		// Each row is built anew and its title appended with ";", so two timers "A" and "B" give
		// "A;B;" and an empty list gives "".
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			names += ((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.text_main_title)).getText() + ";";
		}
		return names;
	}

	@Test
	public void plugShowsItsPowerAndTurnsOff() {
		PlugInforActivity page = open();
		// The total is shown with the kWh unit string appended, e.g. "12.3" followed by plug_kwh.
		assertEquals("12.3" + page.getString(R.string.plug_kwh), ((TextView) page.findViewById(R.id.tv_total_power)).getText().toString());
		assertEquals("2.3A", ((TextView) page.findViewById(R.id.tv_current_num)).getText().toString());

		page.findViewById(R.id.butt_power_off).performClick();
		ClibNative.Call call = RfGateway.lastCall("ClPlugTurnOn");
		// The turn-on call's second argument is false, i.e. the power-off button asks the plug to
		// turn off.
		assertEquals(false, call.args[1]);
		AppStart.settle();
		assertEquals(page.getString(R.string.plug_rest), ((TextView) page.findViewById(R.id.plug_statu_tip)).getText().toString());
		// Rebuilt from the same intent, so the rest tip must come from the plug's reported state.
		PlugInforActivity again = Robolectric.buildActivity(PlugInforActivity.class, page.getIntent()).setup().get();
		assertEquals(page.getString(R.string.plug_rest), ((TextView) again.findViewById(R.id.plug_statu_tip)).getText().toString());
	}

	/** Cleaning starts a new measuring period, which has used nothing yet, also on the page opened again. */
	@Test
	public void cleanedPlugStartsItsPeriodAtNothing() {
		PlugInforActivity page = open();
		assertEquals("1.9", ((TextView) page.findViewById(R.id.tv_pero_power)).getText().toString());
		// A touch event sequence rather than performClick, so the control receives the finger as
		// on a device.
		Views.touch(page.findViewById(R.id.clearn_elec));
		AppStart.settle();
		assertEquals("0.0", ((TextView) page.findViewById(R.id.tv_pero_power)).getText().toString());
		PlugInforActivity again = Robolectric.buildActivity(PlugInforActivity.class, page.getIntent()).setup().get();
		assertEquals("0.0", ((TextView) again.findViewById(R.id.tv_pero_power)).getText().toString());
	}

	@Test
	public void newTimerIsSetOnThePlug() {
		PlugAddTimerActivity add = addTimer();
		String before = names(list.get());
		add.findViewById(R.id.text_timer_desp1).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.edt_device_nickname)).setText("Lamp");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		add.findViewById(R.id.text_timer_desp2).performClick();
		// Wheel item indexes are used as hour and minute, so wheels(7, 15) gives the "07:15"
		// asserted below.
		wheels(7, 15);
		add.findViewById(R.id.text_timer_desp3).performClick();
		// The duration is 1 hour 30 minutes, which the saved timer carries as last = 1*60 + 30 =
		// 90.
		wheels(1, 30);
		add.findViewById(R.id.text_timer_desp4).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Choosing only Monday gives the week mask 0x02 asserted below.
		dialog.getListView().performItemClick(null, 0, 0); // Monday
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Lamp", ((TextView) add.findViewById(R.id.text_timer_desp1)).getText().toString());
		assertEquals("07:15", ((TextView) add.findViewById(R.id.text_timer_desp2)).getText().toString());
		add.findViewById(R.id.btn_sceneedit_save).performClick();
		PlugTimer timer = (PlugTimer) RfGateway.lastCall("ClPlugTimerSet").args[1];
		assertEquals("Lamp", timer.name);
		assertEquals(7, timer.hour);
		assertEquals(15, timer.minute);
		assertEquals(90, timer.last);
		assertEquals(0x02, timer.week);
		// the add page closes; the list, in front again, lists the new timer last
		list.restart().resume();
		// The new timer is appended last, e.g. "A;" before becomes "A;Lamp;".
		assertEquals(before + timer.name + ";", names(list.get()));
	}

	@Test
	public void longPressedTimerIsDeletedFromThePlug() {
		PlugTimerListActivity timers = timers();
		ListView rows = (ListView) timers.findViewById(R.id.lv_timer_list);
		String before = names(timers);
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.rl_list_bar).performLongClick();
		// Views.overlay finds the menu the long press shows; item 1 is delete here.
		Family.first(Views.overlay(timers), ListView.class).performItemClick(null, 1, 1); // its second item, "delete"
		assertEquals(1, RfGateway.lastCall("ClPlugTimerDel").args[1]);
		// the plug reports the deletion (405): its first timer is gone from the list
		AppStart.settle();
		// Dropping everything up to the first ";" removes the first row's name, e.g. "A;B;"
		// becomes "B;".
		assertEquals(before.substring(before.indexOf(';') + 1), names(timers));
	}

	/** Turns the open time dialog's wheels to hour and minute, and confirms. */
	private static void wheels(int hour, int minute) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((WheelView) dialog.findViewById(R.id.hour)).setCurrentItem(hour);
		((WheelView) dialog.findViewById(R.id.mins)).setCurrentItem(minute);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void timerWithoutNameIsRefused() {
		// Taken before anything runs, so assertSame proves the save button made no new
		// ClPlugTimerSet call.
		ClibNative.Call before = RfGateway.lastCall("ClPlugTimerSet");
		PlugAddTimerActivity add = addTimer();
		((TextView) add.findViewById(R.id.text_timer_desp1)).setText(" ");
		add.findViewById(R.id.btn_sceneedit_save).performClick();
		assertEquals(add.getString(R.string.info_008_timer_no_name), ShadowToast.getTextOfLatestToast());
		assertSame(before, RfGateway.lastCall("ClPlugTimerSet"));
	}
}
