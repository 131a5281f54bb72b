/*
 * Robolectric tests of the timer editors reached from the timer lists of three devices: an RF
 * socket (slave 300100000048 of RfGateway), an e-plug (900100000021) and a window air plug
 * (900100000017). Helpers open a list from the device's settings tab, then either tap "+" and pick
 * a timer kind in the dialog, or tap an existing row. editAndSave builds the editor from the
 * intent the list started for result, turns its first time row and saves. It then passes the
 * editor's result code and intent back to the list through receiveResult, because separately built
 * activities do not exchange results by themselves. The asserts read the timer arguments recorded
 * on the native calls and the rows the list shows afterwards.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.airplug.smartsettings.AirPlugSmartSettingsActivity;
import com.galmevo.airplug.smartsettings.EPlugSmartSettingsActivity;
import com.galmevo.airplug.smartsettings.RfWunengSmartSettingsActivity;
import com.galmevo.eplug.JnbInterTabActivity;
import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.PeriodTimer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import testutil.AppStart;
import testutil.DeviceAccount;
import testutil.RfGateway;
import testutil.SettingsRow;
import testutil.TabPage;
import testutil.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The RF socket's timers (on at 07:00, off at 23:00), edited from the timer list of its settings tab. */
@RunWith(RobolectricTestRunner.class)
public class PeriodTimerEditActivityTest {

	/** Opens the socket's timer list as its settings tab's timer row does. */
	private static SmartSocketTimerListActivity openTimers(Obj socket) {
		// The RF socket's tab page is built from the intent that RfGateway.row makes for that
		// slave, with its settings at tab index 1.
		RfWunengSmartSettingsActivity settings = TabPage.open(JnbInterTabActivity.class, RfGateway.row(socket), 1, RfWunengSmartSettingsActivity.class);
		SettingsRow.find(settings, R.string.common_timer).findViewById(R.id.ll_item_root).performClick();
		// The list is built from the exact intent the settings row started, so it carries whatever
		// extras that row put in.
		return Robolectric.buildActivity(SmartSocketTimerListActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
	}

	/** Logs the e-plug in, opens its timer list from the settings tab and taps "+", then the timer kind named kind. */
	private static ActivityController<SmartSocketTimerListActivity> addSocketTimer(int kind) {
		DevInfo dev = DeviceAccount.login("900100000021");
		// The e-plug's settings sit at tab index 2 of JnbInterTabActivity, not index 1 as for the
		// RF socket.
		EPlugSmartSettingsActivity settings = TabPage.open(JnbInterTabActivity.class, new Intent().putExtra("handle", dev.handle), 2, EPlugSmartSettingsActivity.class);
		Views.touch(SettingsRow.shown(settings, R.string.common_timer));
		ActivityController<SmartSocketTimerListActivity> list = Robolectric.buildActivity(SmartSocketTimerListActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
		// imgvBtn2 opens the dialog of timer kinds. The kind is then picked by matching its string
		// resource text in the latest dialog's view tree.
		list.get().imgvBtn2.performClick();
		Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), list.get().getString(kind)).performClick();
		// The controller is returned, not the activity, so callers can pause and resume the list.
		return list;
	}

	/** The time the list's row at this position shows. */
	private static String time(SmartSocketTimerListActivity list, int position) {
		ListView timers = (ListView) list.findViewById(R.id.lv_timer_list);
		// Building the row with getView reads the adapter's data at that position even when the
		// ListView has no child there.
		return ((TextView) timers.getAdapter().getView(position, null, timers).findViewById(R.id.text_main_title)).getText().toString();
	}

	/** Opens the RF socket's timer list and taps its first timer, as the list's row does to edit it. */
	private static SmartSocketTimerListActivity openFirstRfSocketTimer() {
		AppStart.service();
		SmartSocketTimerListActivity list = openTimers(RfGateway.slave(300100000048L));
		ListView timers = (ListView) list.findViewById(R.id.lv_timer_list);
		// Tapping the row bar starts the editor for result, and editAndSave or the test then picks
		// up that request.
		timers.getAdapter().getView(0, null, timers).findViewById(R.id.rl_list_bar).performClick();
		return list;
	}

	/** Opens the editor the list asked for, turns its time to hour:min and saves; the list gets its result. */
	private static void editAndSave(SmartSocketTimerListActivity list, int hour, int min) {
		// getNextStartedActivityForResult consumes the pending request, so this must be the first
		// read of it after the tap.
		Intent it = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(PeriodTimerEditActivity.class.getName(), it.getComponent().getClassName());
		PeriodTimerEditActivity edit = Robolectric.buildActivity(PeriodTimerEditActivity.class, it).setup().get();
		ListView rows = (ListView) edit.findViewById(R.id.timer_edit_time_list);
		Views.turnTimeRow(rows, 0, hour, min);
		// The format pads both fields to two digits; for example, hour 7 and minute 5 must read
		// "07:05".
		assertEquals(String.format("%02d:%02d", hour, min), ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.timer_edit_time)).getText().toString());
		edit.textBtn2.performClick();
		// This hands the editor's result to the list by hand, which makes the list update its
		// rows.
		shadowOf(list).receiveResult(it, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
	}

	@Test
	public void addedOnTimerIsKeptOnTheRfSocket() {
		AppStart.service();
		Obj socket = RfGateway.slave(300100000048L);
		SmartSocketTimerListActivity list = openTimers(socket);
		list.imgvBtn2.performClick();
		Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), list.getString(R.string.appli_oper_timer_on)).performClick();
		editAndSave(list, 12, 30);
		// Saving an RF socket timer sends ClRfTimerSet with the socket's handle first and the
		// CommTimer second.
		assertEquals(socket.handle, RfGateway.lastCall("ClRfTimerSet").args[0]);
		assertEquals(CommTimer.UT_TYPE_ON, ((CommTimer) RfGateway.lastCall("ClRfTimerSet").args[1]).type);
		// the socket keeps it: its timer list opened again shows the new timer between the two
		AppStart.settle();
		// The list is opened again from the settings tab, so the rows come from what the socket
		// kept, not from the edited list.
		list = openTimers(socket);
		assertEquals(3, ((ListView) list.findViewById(R.id.lv_timer_list)).getAdapter().getCount());
		// The rows are 07:00, 12:30 and 23:00, which puts the new timer at position 1.
		assertEquals("12:30", time(list, 1));
	}

	@Test
	public void timeTurnedOnTheWheelsByAFingerIsSentToTheRfSocketAndShowsInItsList() {
		SmartSocketTimerListActivity list = openFirstRfSocketTimer();
		Intent it = shadowOf(list).getNextStartedActivityForResult().intent;
		PeriodTimerEditActivity edit = Robolectric.buildActivity(PeriodTimerEditActivity.class, it).setup().get();
		// The touch goes to the laid-out first row's bar, which opens the wheel dialog for the
		// time.
		Views.touch(((ListView) edit.findViewById(R.id.timer_edit_time_list)).getChildAt(0).findViewById(R.id.rl_timer_edit_bar));
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// from the on timer's 07:00 the finger pulls the hours up 3 rows and the minutes 5 (a row is 28 px)
		Views.drag(dialog.findViewById(R.id.dialog_wheel1), 0, -3 * 28);
		Views.drag(dialog.findViewById(R.id.dialog_wheel2), 0, -5 * 28);
		// OK closes the wheel dialog with the turned time, and textBtn2 then saves the timer.
		Views.touch(dialog.findViewById(R.id.custom_dialog_btn_ok));
		Views.touch(edit.textBtn2);
		CommTimer sent = (CommTimer) RfGateway.lastCall("ClRfTimerSet").args[1];
		// From 07:00, 3 hour rows give 10 and 5 minute rows give 05, so the timer sent reads
		// 10:05.
		assertEquals("10:05", String.format("%02d:%02d", sent.hour, sent.min));
		// the list shows the change the editor handed back
		shadowOf(list).receiveResult(it, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		// Row 0, which showed 07:00, now shows the returned time.
		assertEquals("10:05", time(list, 0));
	}

	@Test
	public void newPeriodTimerOfTheSocketRunsFromItsStartToItsEnd() {
		SmartSocketTimerListActivity list = addSocketTimer(R.string.appli_aper_timer_period).get();
		Intent it = shadowOf(list).getNextStartedActivityForResult().intent;
		PeriodTimerEditActivity edit = Robolectric.buildActivity(PeriodTimerEditActivity.class, it).setup().get();
		ListView rows = (ListView) edit.findViewById(R.id.timer_edit_time_list);
		Views.turnTimeRow(rows, 0, 20, 0);
		// The start is 20:00 = 1200 minutes and the end is 22:30 = 1350 minutes, so the end row
		// sets a duration of 1350 - 1200 = 150.
		Views.turnTimeRow(rows, 1, 22, 30);
		edit.textBtn2.performClick();
		// The e-plug's timers go out through ClSaAirModifyPeriodTimer, with the PeriodTimer as its
		// second argument.
		PeriodTimer saved = (PeriodTimer) RfGateway.lastCall("ClSaAirModifyPeriodTimer").args[1];
		assertTrue(saved.onoff); // on at 20:00, off 150 minutes later
		assertEquals(150, saved.duration);
		// back on the list, the new timer ends at 22:30
		shadowOf(list).receiveResult(it, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		ListView timers = (ListView) list.findViewById(R.id.lv_timer_list);
		// text_main_title2 holds the row's end time, here 20:00 + 150 minutes.
		assertEquals("22:30", ((TextView) timers.getAdapter().getView(0, null, timers).findViewById(R.id.text_main_title2)).getText().toString());
	}

	@Test
	public void newOnTimerOfTheSocketReadsItsTimeAndTakesItsDays() {
		SmartSocketTimerListActivity list = addSocketTimer(R.string.appli_oper_timer_on).get();
		PeriodTimerEditActivity edit = Robolectric.buildActivity(PeriodTimerEditActivity.class, shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
		ListView rows = (ListView) edit.findViewById(R.id.timer_edit_time_list);
		Views.turnTimeRow(rows, 0, 6, 40);
		// the set time row reads the one time of the on timer
		assertEquals("06:40", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.timer_edit_time)).getText().toString());
		// the repeat row opens the week dialog, where Monday and Saturday are chosen
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.rl_timer_edit_bar).performClick();
		View week = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		Views.touch(week.findViewById(R.id.bt_mon));
		Views.touch(week.findViewById(R.id.bt_sat));
		Views.touch(week.findViewById(R.id.bt_ok));
		// The week dialog closes on OK, so the days chosen must reach the editor before it saves.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		edit.textBtn2.performClick();
		// 2 | 64 is 66, the week mask sent with the timer.
		assertEquals(2 | 64, ((PeriodTimer) RfGateway.lastCall("ClSaAirModifyPeriodTimer").args[1]).week); // Monday is bit 1, Saturday bit 6
	}

	@Test
	public void newOffTimerOfTheAirPlugIsOneAction() {
		DevInfo dev = DeviceAccount.login("900100000017"); // the window air plug, with extended period timers
		AirPlugSmartSettingsActivity settings = TabPage.open(AirPlugTabActivity.class, new Intent().putExtra("handle", dev.handle), 1, AirPlugSmartSettingsActivity.class);
		// For this plug the settings sit at tab 1 of AirPlugTabActivity.
		SettingsRow.find(settings, R.string.common_timer).findViewById(R.id.ll_item_root).performClick();
		SmartSocketTimerListActivity list = Robolectric.buildActivity(SmartSocketTimerListActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		list.imgvBtn2.performClick();
		Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), list.getString(R.string.appli_oper_timer_off)).performClick();
		Intent it = shadowOf(list).getNextStartedActivityForResult().intent;
		// For this plug the list starts the extended editor, not PeriodTimerEditActivity.
		assertEquals(AirPlugPeriodExtTimerEditActivity.class.getName(), it.getComponent().getClassName());
		AirPlugPeriodExtTimerEditActivity edit = Robolectric.buildActivity(AirPlugPeriodExtTimerEditActivity.class, it).setup().get();
		Views.turnTimeRow((ListView) edit.findViewById(R.id.timer_edit_time_list), 0, 6, 40);
		edit.textBtn2.performClick();
		// The extended timer goes out through ClCommUdpExtPeriodTimerSet, with the PeriodTimer
		// second.
		PeriodTimer saved = (PeriodTimer) RfGateway.lastCall("ClCommUdpExtPeriodTimerSet").args[1];
		assertFalse(saved.onoff); // off at 06:40, one action
		// A duration of OFF_TIMER_DISABLE marks a timer that acts once and has no second action.
		assertEquals(PeriodTimer.OFF_TIMER_DISABLE, saved.duration);
		// back on the list, the row reads the off time alone
		shadowOf(list).receiveResult(it, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		ListView timers = (ListView) list.findViewById(R.id.lv_timer_list);
		View row = timers.getAdapter().getView(0, null, timers);
		// The first title is hidden, so the row shows only the off time in its second title.
		assertEquals(View.GONE, row.findViewById(R.id.text_main_title).getVisibility());
		assertEquals("06:40", ((TextView) row.findViewById(R.id.text_main_title2)).getText().toString());
	}

	@Test
	public void onTimerSavedInTheEditorShowsInTheSocketsListAfterBack() {
		AppStart.service();
		ActivityController<SmartSocketTimerListActivity> list = addSocketTimer(R.string.appli_oper_timer_on);
		ListView timers = (ListView) list.get().findViewById(R.id.lv_timer_list);
		// The rows are counted before the new timer; a list with no adapter yet counts as 0.
		int had = timers.getAdapter() == null ? 0 : timers.getAdapter().getCount();
		// Pausing the list before the editor runs, and resuming it later, gives it the lifecycle
		// it has when the user leaves and comes back.
		list.pause();
		PeriodTimerEditActivity edit = Robolectric.buildActivity(PeriodTimerEditActivity.class, shadowOf(list.get()).getNextStartedActivityForResult().intent).setup().get();
		Views.turnTimeRow((ListView) edit.findViewById(R.id.timer_edit_time_list), 0, 5, 25);
		Views.touch(edit.textBtn2);
		// Saving finishes the editor.
		assertTrue(edit.isFinishing());
		AppStart.settle(); // the socket's answer comes while the editor still holds the events
		// back on the list, left to its own asking (the editor's result, which reloads it too, is not handed
		// back): every few seconds it asks the socket for its timers, and the new timer shows
		list.resume();
		// The test polls at most 50 settles and stops as soon as the row count changes. This
		// bounds the wait for the list's repeated asking.
		for (int i = 0; i < 50 && (timers.getAdapter() == null || timers.getAdapter().getCount() == had); i++) {
			AppStart.settle();
		}
		// Exactly one row is added; a duplicate row of the same timer would fail here.
		assertEquals(had + 1, timers.getAdapter() == null ? 0 : timers.getAdapter().getCount());
		List<String> shown = new ArrayList<String>();
		// All had + 1 rows are read. Only their contents are checked, not their order, so the new
		// time may sit at any position.
		for (int i = 0; i <= had; i++) {
			shown.add(time(list.get(), i));
		}
		// The message lists every time shown, which tells a failing run what the list held.
		assertTrue(shown.toString(), shown.contains("05:25"));
	}
}
