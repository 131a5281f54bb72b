/*
 * Checks two rows of the lamp's settings, tab 3 of LedeTabActivity: a confirmed factory restore
 * resets the lamp and closes the page, and a timer saved on its edit page then shows in the timer
 * list. The timer test keeps the list's ActivityController so that it can pause the list while the
 * edit page is up and resume it afterwards. The saved LedeLampTimerInfo is taken from the
 * ClLEDETimerSet call, and its time is formatted to compare with the list row.
 */
package com.galmevo.airplug.smartsettings;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.common.TimerEditActivity;
import com.galmevo.common.TimerListActivity;
import com.galmevo.ledelight.LedeTabActivity;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LedeLampTimerInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import testutil.DeviceAccount;
import testutil.RfGateway;
import testutil.SettingsRow;
import testutil.TabPage;
import testutil.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LedeLightSettingsActivityTest {

	@Test
	public void confirmedFactoryRestoreResetsTheLamp() {
		DevInfo dev = DeviceAccount.login("900100000026");
		LedeLightSettingsActivity page = TabPage.open(LedeTabActivity.class,
				new Intent().putExtra("handle", dev.handle), 3, LedeLightSettingsActivity.class);
		SettingsRow.find(page, R.string.restore_factory).findViewById(R.id.ll_item_root).performClick();
		// The restore is only sent after OK is clicked in the confirmation dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_btn_ok).performClick();
		assertEquals(dev.handle, RfGateway.lastCall("ClSetDevRestoreFactory").args[0]);
		assertTrue(page.isFinishing());
	}

	@Test
	public void timerSavedOnItsPageIsListed() {
		DevInfo dev = DeviceAccount.login("900100000026");
		LedeLightSettingsActivity page = TabPage.open(LedeTabActivity.class,
				new Intent().putExtra("handle", dev.handle), 3, LedeLightSettingsActivity.class);
		SettingsRow.find(page, R.string.common_timer).findViewById(R.id.ll_item_root).performClick();
		ActivityController<TimerListActivity> list = Robolectric.buildActivity(TimerListActivity.class, shadowOf(page).getNextStartedActivity()).setup();
		// the empty list offers the kinds of timer: an on/off timer
		list.get().findViewById(R.id.rl_timer_empty_style_onoff).performClick();
		// Pausing the list puts it in the background while the edit page is in front.
		list.pause();
		TimerEditActivity edit = Robolectric.buildActivity(TimerEditActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup().get();
		// Save is found by its text anywhere in the edit page's window.
		Views.withText(edit.getWindow().getDecorView(), edit.getString(R.string.common_save)).performClick();
		// args[1] is the timer sent to the lamp, and its hour and minute give the expected row
		// text.
		LedeLampTimerInfo timer = (LedeLampTimerInfo) RfGateway.lastCall("ClLEDETimerSet").args[1];
		// back on the list, the lamp's timer shows
		list.resume();
		ListView rows = (ListView) list.get().findViewById(R.id.swipe_list);
		assertEquals(1, rows.getAdapter().getCount());
		// Hours and minutes are padded to two digits, so hour 7 and minute 5 give "07:05".
		assertEquals(String.format("%02d:%02d", timer.hour, timer.minute),
				((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.timer_time)).getText().toString());
	}
}
