/*
 * Covers the timer list page for several device kinds: an air plug, sockets whose period timers
 * use different editors, an RF socket, an RF remote and a thermostat. Tests open the list with a
 * device handle, add timers through "+" or edit and delete them through row clicks and long
 * presses, and hand each editor's result back to the list by hand. They then check both the native
 * call the gateway recorded and the row texts. The on time shows in text_main_title and the off
 * time in text_main_title2. The list field is shared by the period-timer helpers and the tests
 * that use them.
 */
package com.galmevo.airplug;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.airplug.smartsettings.RfWunengSmartSettingsActivity;
import com.galmevo.eplug.JnbInterTabActivity;
import com.ixnezo.clib.AirplugTimer;
import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.PeriodTimer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testutil.AppStart;
import testutil.DeviceAccount;
import testutil.RfGateway;
import testutil.SettingsRow;
import testutil.TabPage;
import testutil.Views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmartSocketTimerListActivityTest {

	/**
	 * Set by addPeriodTimer and by tests that use the helpers; saveTimes and row lookups read it.
	 * Tests that declare a local list leave this field unchanged.
	 */
	private SmartSocketTimerListActivity list;

	/** The text of this view in the list's row at this position. */
	private static String row(SmartSocketTimerListActivity list, int position, int view) {
		// A null convertView makes the adapter build a fresh row, so the text read reflects the
		// adapter's current data.
		ListView timers = (ListView) list.findViewById(R.id.lv_timer_list);
		return ((TextView) timers.getAdapter().getView(position, null, timers).findViewById(view)).getText().toString();
	}

	@Test
	public void addedTimerIsSavedOnThePlug() {
		DevInfo dev = DeviceAccount.login("900100000016");
		// as the air plug panel's timer cell opens it
		SmartSocketTimerListActivity list = Robolectric.buildActivity(SmartSocketTimerListActivity.class,
				new Intent().putExtra("handle", dev.handle)).setup().get();
		// For this plug, "+" starts the timer editor directly; the period sockets in
		// addPeriodTimer get a style dialog instead.
		list.imgvBtn2.performClick();
		Intent it = shadowOf(list).getNextStartedActivity();
		assertEquals(SmartSocketAddTimerActivity.class.getName(), it.getComponent().getClassName());

		SmartSocketAddTimerActivity edit = Robolectric.buildActivity(SmartSocketAddTimerActivity.class, it).setup().get();
		// Saving sends the plug's handle and a new AirplugTimer, then finishes the editor.
		edit.textBtn2.performClick();
		ClibNative.Call call = RfGateway.lastCall("ClSaAirModifyTimer");
		assertNotNull(call);
		assertEquals(dev.handle, call.args[0]);
		assertTrue(call.args[1] instanceof AirplugTimer);
		assertTrue(edit.isFinishing());
		// the editor closes; the list, given its result, shows the plug's new timer
		shadowOf(list).receiveResult(it, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals(1, ((ListView) list.findViewById(R.id.lv_timer_list)).getAdapter().getCount());
		// The only row's title must equal the saved timer's own description text.
		assertEquals(((AirplugTimer) call.args[1]).getTimerDesc(list), row(list, 0, R.id.text_main_title));
	}

	/** Logs the device in, taps the timer list's "+" as its timer cell opens it, and picks the period timer. */
	private Intent addPeriodTimer(String sn) {
		DevInfo dev = DeviceAccount.login(sn);
		list = Robolectric.buildActivity(SmartSocketTimerListActivity.class,
				new Intent().putExtra("handle", dev.handle)).setup().get();
		list.imgvBtn2.performClick();
		// The "+" tap shows a dialog of timer styles, and the period style is picked from it by
		// its text.
		Dialog styles = ShadowDialog.getLatestDialog();
		Views.withText(styles.getWindow().getDecorView(), list.getString(R.string.appli_aper_timer_period)).performClick();
		// The editor is started for a result, so its intent is taken from the started-for-result
		// record, and saveTimes can route the result back.
		return shadowOf(list).getNextStartedActivityForResult().intent;
	}

	@Test
	public void periodTimerOfTheSocketIsEditedAsAPeriod() {
		Intent it = addPeriodTimer("900100000021");
		// For socket 900100000021 the period style opens the plain period editor; socket
		// 900100000017 gets the extended editor instead.
		assertEquals(PeriodTimerEditActivity.class.getName(), it.getComponent().getClassName());

		PeriodTimerEditActivity edit = Robolectric.buildActivity(PeriodTimerEditActivity.class, it).setup().get();
		assertEquals(edit.getString(R.string.timer_edit_period), edit.getTitleString());
		edit.textBtn2.performClick();
		ClibNative.Call call = RfGateway.lastCall("ClSaAirModifyPeriodTimer");
		// The save call's first argument must equal the "handle" extra that the list passed to the
		// editor.
		assertEquals(it.getIntExtra("handle", 0), call.args[0]);
		// back on the list, the socket's new period shows from its begin to its end
		shadowOf(list).receiveResult(it, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		// The new period's off time shows in the row's second title.
		assertEquals(((PeriodTimer) call.args[1]).getOffTimeDesc(), row(list, 0, R.id.text_main_title2));
	}

	@Test
	public void extendedPeriodTimerOpensItsOwnEditor() {
		Intent it = addPeriodTimer("900100000017");
		assertEquals(AirPlugPeriodExtTimerEditActivity.class.getName(), it.getComponent().getClassName());

		AirPlugPeriodExtTimerEditActivity edit = Robolectric.buildActivity(AirPlugPeriodExtTimerEditActivity.class, it).setup().get();
		assertEquals(edit.getString(R.string.timer_edit_period), edit.getTitleString());
		edit.textBtn2.performClick();
		ClibNative.Call call = RfGateway.lastCall("ClCommUdpExtPeriodTimerSet");
		assertEquals(it.getIntExtra("handle", 0), call.args[0]);
		shadowOf(list).receiveResult(it, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		// For the extended timer, the on time shows in the row's first title.
		assertEquals(((PeriodTimer) call.args[1]).getOnTimeDesc(), row(list, 0, R.id.text_main_title));
	}

	/** Turns the editor's start and end rows to these times, saves, and gives the list its result. */
	private void saveTimes(Intent it, int onHour, int onMin, int offHour, int offMin) {
		// Row 0 of the editor's list is the start time and row 1 is the end time.
		AirPlugPeriodExtTimerEditActivity edit = Robolectric.buildActivity(AirPlugPeriodExtTimerEditActivity.class, it).setup().get();
		ListView rows = (ListView) edit.findViewById(R.id.timer_edit_time_list);
		Views.turnTimeRow(rows, 0, onHour, onMin);
		Views.turnTimeRow(rows, 1, offHour, offMin);
		edit.textBtn2.performClick();
		// Handing the result back makes the list refresh before the caller reads its rows.
		shadowOf(list).receiveResult(it, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
	}

	/** An extended period timer added at 07:15-08:00, edited at once to 06:55-08:05, is sent with its new times. */
	@Test
	public void extendedPeriodTimerEditedAfterItsAddIsSentWithItsNewTimes() {
		// 07:15-08:00 is saved first; the list sorts by time, so the new row's position is
		// searched for, not assumed.
		saveTimes(addPeriodTimer("900100000017"), 7, 15, 8, 0);
		ListView timers = (ListView) list.findViewById(R.id.lv_timer_list);
		// Positions are scanned until a row's first title reads "07:15".
		int at = 0;
		while (!"07:15".equals(row(list, at, R.id.text_main_title))) {
			at++;
		}
		// A plain click on the row opens the same editor for a result, with the existing timer
		// loaded.
		timers.getAdapter().getView(at, null, timers).findViewById(R.id.rl_list_bar).performClick();
		saveTimes(shadowOf(list).getNextStartedActivityForResult().intent, 6, 55, 8, 5);
		// The last extended-timer call is the edit, so it must carry 06:55-08:05 and not the first
		// save's times.
		PeriodTimer sent = (PeriodTimer) RfGateway.lastCall("ClCommUdpExtPeriodTimerSet").args[1];
		assertEquals("06:55", sent.getOnTimeDesc());
		assertEquals("08:05", sent.getOffTimeDesc());
	}

	/** The plug has two timers, 07:30 and 06:00: the list opens sorted by time of day. */
	@Test
	public void longPressedTimerIsDeletedOnThePlug() {
		AppStart.service();
		DevInfo dev = DeviceAccount.login("900100000018");
		SmartSocketTimerListActivity list = Robolectric.buildActivity(SmartSocketTimerListActivity.class,
				new Intent().putExtra("handle", dev.handle)).setup().get();
		ListView timers = (ListView) list.findViewById(R.id.lv_timer_list);
		// The list is sorted, so row 0 is the 06:00 timer.
		timers.getAdapter().getView(0, null, timers).findViewById(R.id.rl_list_bar).performLongClick();
		Views.tapRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), list.getString(R.string.common_del_dev));
		// The delete sends the plug's handle and a byte 2.
		assertArrayEquals(new Object[] {dev.handle, (byte) 2}, RfGateway.lastCall("ClSaAirDeleteTimer").args);
		// the plug reports the change: the 07:30 timer is left
		AppStart.settle();
		// Only the 07:30 timer must be left.
		assertEquals(1, timers.getAdapter().getCount());
		assertEquals("07:30", row(list, 0, R.id.text_main_title));
	}

	/** The RF socket has two timers, on at 07:00 and off at 23:00; its settings tab opens them. */
	@Test
	public void longPressedTimerIsDeletedOnTheRfSocket() {
		AppStart.service();
		// The RF socket is looked up among the gateway's sub-devices by serial.
		Obj socket = RfGateway.slave(300100000048L);
		// Tab index 1 of the socket's tab page is its settings page, and the timer row there
		// starts the list.
		RfWunengSmartSettingsActivity settings = TabPage.open(JnbInterTabActivity.class, RfGateway.row(socket), 1, RfWunengSmartSettingsActivity.class);
		SettingsRow.find(settings, R.string.common_timer).findViewById(R.id.ll_item_root).performClick();
		list = Robolectric.buildActivity(SmartSocketTimerListActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		ListView timers = (ListView) list.findViewById(R.id.lv_timer_list);
		assertEquals("07:00", row(list, 0, R.id.text_main_title));
		timers.getAdapter().getView(0, null, timers).findViewById(R.id.rl_list_bar).performLongClick();
		Views.tapRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), list.getString(R.string.common_del_dev));
		// The RF delete sends the socket's handle, a byte 1 and an int 0.
		assertArrayEquals(new Object[] {socket.handle, (byte) 1, 0}, RfGateway.lastCall("ClRfTimerDel").args);
		// the socket reports the change: the 23:00 off timer is left
		AppStart.settle();
		assertEquals(1, timers.getAdapter().getCount());
		// The remaining timer only has an off time, so its text is read from the second title.
		assertEquals("23:00", row(list, 0, R.id.text_main_title2));
	}

	/** The study's air-con remote has no timers yet: its timer list opens and says so. */
	@Test
	public void timersOfAnRfRemoteWithoutAnyOpenEmpty() {
		AppStart.service();
		Obj remote = RfGateway.slave(300100000065L);
		// as the remote's panel's timer key opens its timers
		list = Robolectric.buildActivity(SmartSocketTimerListActivity.class, new Intent().putExtra("handle", remote.handle)
				.putExtra("isCommRFTimer", true).putExtra(SmartSocketTimerListActivity.SF_KEY_COMM_TIMER_LIST, true)).setup().get();
		// With no timers, the empty-content text must be visible, not just present in the layout.
		assertTrue(Views.withText(list.getWindow().getDecorView(), list.getString(R.string.air_timer_no_content)).isShown());
	}

	/** The VRV thermostat has two timers, on at 07:00 and off at 22:00. */
	@Test
	public void longPressedTimerIsDeletedOnTheThermostat() {
		AppStart.service();
		DevInfo dev = DeviceAccount.login("900100000098");
		// as the thermostat's timer key opens its timers
		list = Robolectric.buildActivity(SmartSocketTimerListActivity.class,
				new Intent().putExtra("handle", dev.handle).putExtra(SmartSocketTimerListActivity.SF_KEY_COMM_TIMER_LIST, true)).setup().get();
		ListView timers = (ListView) list.findViewById(R.id.lv_timer_list);
		assertEquals("07:00", row(list, 0, R.id.text_main_title));
		timers.getAdapter().getView(0, null, timers).findViewById(R.id.rl_list_bar).performLongClick();
		Views.tapRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), list.getString(R.string.common_del_dev));
		// The thermostat delete sends the device handle and a byte 1.
		assertArrayEquals(new Object[] {dev.handle, (byte) 1}, RfGateway.lastCall("ClCommUdpTimerDel").args);
		// the thermostat reports the change: the 22:00 off timer is left
		AppStart.settle();
		assertEquals(1, timers.getAdapter().getCount());
		assertEquals("22:00", row(list, 0, R.id.text_main_title2));
	}
}
