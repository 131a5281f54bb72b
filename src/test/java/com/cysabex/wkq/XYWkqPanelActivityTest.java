package com.cysabex.wkq;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cysabex.wkq.modesetting.XYIntellActivity;
import com.cysabex.wkq.modesetting.XYModeSettingActivity;
import com.cysabex.wkq.modesetting.XYPeriodListActivity;
import com.cysabex.wkq.modesetting.XYPeriodSetActivity;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.XYWkq;
import com.ixnezo.clib.XYWkqSmartMode;
import com.ixnezo.utils.wheel.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

import testutil.DeviceAccount;
import testutil.Family;
import testutil.RfGateway;
import testutil.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The XY flavour: its application installs XYTypeHelper; the device list row opens the panel with the device handle. */
@RunWith(RobolectricTestRunner.class)
@Config(application = XYApplication.class)
public class XYWkqPanelActivityTest {

	private DevInfo dev;
	private XYWkqPanelActivity panel;

	@Before
	public void openFromListRow() {
		dev = DeviceAccount.login("900100000083");
		panel = Robolectric.buildActivity(XYWkqPanelActivity.class, new Intent().putExtra("handle", dev.handle)).setup().get();
		ClibNative.calls.clear();
	}

	private ClibNative.Call tap(int id, String call) {
		panel.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return RfGateway.lastCall(call);
	}

	@Test
	public void powerButtonTurnsThisThermostatOff() {
		ClibNative.Call call = tap(R.id.xywk_on, "ClXyCtrlOnoff");
		assertNotNull(call);
		assertEquals(dev.handle, call.args[0]);
		assertEquals(0, call.args[1]);
	}

	@Test
	public void smartModePeriodsShowTheThermostatsTimePoints() {
		panel.findViewById(R.id.xywk_set).performClick();
		XYModeSettingActivity modes = Robolectric.buildActivity(XYModeSettingActivity.class, shadowOf(panel).getNextStartedActivity()).setup().get();
		ListView rows = (ListView) modes.findViewById(R.id.lv);
		rows.performItemClick(null, 1, 1); // smart mode
		Views.tapRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), modes.getString(R.string.one_seven));
		XYIntellActivity days = Robolectric.buildActivity(XYIntellActivity.class, shadowOf(modes).getNextStartedActivity()).setup().get();
		((ListView) days.findViewById(R.id.lv)).performItemClick(null, 0, 0);
		XYPeriodListActivity page = Robolectric.buildActivity(XYPeriodListActivity.class, shadowOf(days).getNextStartedActivity()).setup().get();
		ListView periods = (ListView) page.findViewById(R.id.lv);
		assertEquals(6, periods.getAdapter().getCount());
		View second = periods.getAdapter().getView(1, null, periods);
		assertEquals("07:00-22:00", ((TextView) second.findViewById(R.id.periodTv)).getText().toString());
	}

	@Test
	public void temperatureUpSendsOneDegreeMore() {
		ClibNative.Call call = tap(R.id.xywk_temp_asc, "ClXyCtrlTemp");
		assertNotNull(call);
		assertEquals(dev.handle, call.args[0]);
		assertEquals(23, call.args[1]);
		assertEquals("73", ((TextView) panel.findViewById(R.id.targetTempTv)).getText().toString()); // 23 °C
		panel = Robolectric.buildActivity(XYWkqPanelActivity.class, new Intent().putExtra("handle", dev.handle)).setup().get();
		assertEquals("73", ((TextView) panel.findViewById(R.id.targetTempTv)).getText().toString());
	}

	/** The mode button goes on to smart mode; the sub-mode picked in its dialog is sent with it and shown. */
	@Test
	public void smartSubModePickedIsSentAndShown() {
		tap(R.id.xywk_model, "ClXyCtrlMode");
		Views.tapRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), panel.getString(R.string.five_two));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, ((XYWkqSmartMode) RfGateway.lastCall("ClXyConfigSmartMode").args[1]).mode);
		String shown = panel.getString(R.string.intell) + "  " + panel.getString(R.string.five_two);
		assertEquals(shown, ((TextView) panel.findViewById(R.id.modeTv)).getText().toString());
		CLib.ClXyCtrlMode(dev.handle, 1); // constant temperature again, for the other tests
	}

	/** The smart sub-mode picker cancelled leaves the thermostat's own sub-mode as it was. */
	@Test
	public void cancelledSubModePickerLeavesTheThermostatsSubMode() {
		XYWkq state = (XYWkq) dev.com_udp_info.device_info;
		byte subMode = state.smart_mode.mode;
		tap(R.id.xywk_model, "ClXyCtrlMode");
		ShadowDialog.getLatestDialog().findViewById(R.id.bottom_cancel).performClick();
		assertEquals(subMode, state.smart_mode.mode);
	}

	/** I3: in smart mode 5+2 the target is the temperature of the period running now (22 °C from 7:00 to 22:00, weekends
	 * 8:00 to 23:00, else 18 °C); in holiday mode it is the temperature set on the mode page (its wheel starts at 22 °C). */
	@Test
	public void targetIsThePeriodsInSmartModeAndTheOneSetInHolidayMode() {
		tap(R.id.xywk_model, "ClXyCtrlMode");
		Views.tapRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), panel.getString(R.string.five_two));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Calendar now = Calendar.getInstance();
		int day = now.get(Calendar.DAY_OF_WEEK), from = day == Calendar.SATURDAY || day == Calendar.SUNDAY ? 16 : 14;
		int slot = now.get(Calendar.HOUR_OF_DAY) * 2 + now.get(Calendar.MINUTE) / 30;
		assertEquals(slot >= from && slot < from + 30 ? "72" : "64", ((TextView) panel.findViewById(R.id.targetTempTv)).getText().toString());
		tap(R.id.xywk_model, "ClXyCtrlMode"); // holiday
		panel.findViewById(R.id.xywk_set).performClick();
		XYModeSettingActivity modes = Robolectric.buildActivity(XYModeSettingActivity.class, shadowOf(panel).getNextStartedActivity()).setup().get();
		((ListView) modes.findViewById(R.id.lv)).performItemClick(null, 0, 0); // temperature
		Family.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), modes.getString(R.string.common_ok));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("72", ((TextView) panel.findViewById(R.id.targetTempTv)).getText().toString());
		CLib.ClXyCtrlMode(dev.handle, 1); // constant temperature again, for the other tests
	}

	/** Turns the wheel of the dialog on top by this many items, as a finger does once the dialog is up, and returns the dialog. */
	static View turn(int items) {
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		shadowOf(Looper.getMainLooper()).idle();
		((WheelView) dialog.findViewById(R.id.dialog_wheel1)).scroll(items, 300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return dialog;
	}

	/** Turns the wheel of the dialog on top by this many items and confirms it. */
	private static void turnAndConfirm(int items) {
		turn(items).findViewById(R.id.custom_dialog_btn_ok).performClick();
	}

	/** I3: in smart mode 1+7 the mode's page sets one day, the first, for all seven, and the target follows its periods on any day:
	 * here the first period made to run all day (its end turned from 7:00 to 0:00) at 25 °C instead of 18 °C. On a Monday today's
	 * points are the first day's, so the test runs in UTC+14 unless it is Sunday or Monday there, else in UTC-12, 26 hours behind,
	 * where it is Friday to Sunday evening: no Monday begins while it runs. */
	@Test
	public void targetInSmartModeOneSevenFollowsTheFirstDaysPeriodsEveryDay() {
		TimeZone zone = TimeZone.getDefault();
		XYWkqSmartMode model = ((XYWkq) dev.com_udp_info.device_info).smart_mode;
		int day = Calendar.getInstance(TimeZone.getTimeZone("GMT+14")).get(Calendar.DAY_OF_WEEK);
		TimeZone.setDefault(TimeZone.getTimeZone(day == Calendar.SUNDAY || day == Calendar.MONDAY ? "GMT-12" : "GMT+14"));
		try {
			tap(R.id.xywk_model, "ClXyCtrlMode");
			Views.tapRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), panel.getString(R.string.one_seven));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			panel.findViewById(R.id.xywk_set).performClick();
			XYModeSettingActivity modes = Robolectric.buildActivity(XYModeSettingActivity.class, shadowOf(panel).getNextStartedActivity()).setup().get();
			((ListView) modes.findViewById(R.id.lv)).performItemClick(null, 1, 1); // smart mode
			Views.tapRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), modes.getString(R.string.one_seven));
			XYIntellActivity days = Robolectric.buildActivity(XYIntellActivity.class, shadowOf(modes).getNextStartedActivity()).setup().get();
			((ListView) days.findViewById(R.id.lv)).performItemClick(null, 0, 0); // Monday to Sunday
			XYPeriodListActivity periods = Robolectric.buildActivity(XYPeriodListActivity.class, shadowOf(days).getNextStartedActivity()).setup().get();
			((ListView) periods.findViewById(R.id.lv)).performItemClick(null, 0, 0);
			XYPeriodSetActivity period = Robolectric.buildActivity(XYPeriodSetActivity.class, shadowOf(periods).getNextStartedActivity()).setup().get();
			ListView rows = (ListView) period.findViewById(R.id.lv);
			rows.performItemClick(null, 2, 2); // end: 7 hours back
			turnAndConfirm(-7);
			rows.performItemClick(null, 0, 0); // temperature: 7 degrees up
			turnAndConfirm(7);
			Family.clickText(days.getWindow().getDecorView(), days.getString(R.string.common_save));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			assertEquals(0, ((XYWkqSmartMode) RfGateway.lastCall("ClXyConfigSmartMode").args[1]).mode);
			panel = Robolectric.buildActivity(XYWkqPanelActivity.class, new Intent().putExtra("handle", dev.handle)).setup().get(); // back on the panel
			assertEquals("77", ((TextView) panel.findViewById(R.id.targetTempTv)).getText().toString()); // 25 °C
		} finally {
			TimeZone.setDefault(zone);
			CLib.ClXyConfigSmartMode(dev.handle, model); // the model's periods again
			CLib.ClXyCtrlMode(dev.handle, 1); // constant temperature again, for the other tests
		}
	}

	/** A period's temperature wheel turned and cancelled leaves the period's 18 °C, also when its end is then confirmed and saved. */
	@Test
	public void cancelledPeriodTemperatureStaysOutOfTheSavedPeriods() {
		XYWkqSmartMode model = ((XYWkq) dev.com_udp_info.device_info).smart_mode;
		try {
			panel.findViewById(R.id.xywk_set).performClick();
			XYModeSettingActivity modes = Robolectric.buildActivity(XYModeSettingActivity.class, shadowOf(panel).getNextStartedActivity()).setup().get();
			((ListView) modes.findViewById(R.id.lv)).performItemClick(null, 1, 1); // smart mode
			Views.tapRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), modes.getString(R.string.one_seven));
			XYIntellActivity days = Robolectric.buildActivity(XYIntellActivity.class, shadowOf(modes).getNextStartedActivity()).setup().get();
			((ListView) days.findViewById(R.id.lv)).performItemClick(null, 0, 0);
			XYPeriodListActivity periods = Robolectric.buildActivity(XYPeriodListActivity.class, shadowOf(days).getNextStartedActivity()).setup().get();
			((ListView) periods.findViewById(R.id.lv)).performItemClick(null, 0, 0);
			XYPeriodSetActivity period = Robolectric.buildActivity(XYPeriodSetActivity.class, shadowOf(periods).getNextStartedActivity()).setup().get();
			ListView rows = (ListView) period.findViewById(R.id.lv);
			rows.performItemClick(null, 0, 0); // temperature: 3 degrees up, then cancelled
			turn(3).findViewById(R.id.custom_dialog_btn_cancle).performClick();
			rows.performItemClick(null, 2, 2); // end: confirmed as it is
			turnAndConfirm(0);
			Family.clickText(days.getWindow().getDecorView(), days.getString(R.string.common_save));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			assertEquals(18, ((XYWkqSmartMode) RfGateway.lastCall("ClXyConfigSmartMode").args[1]).timepoint[0].temp);
		} finally {
			CLib.ClXyConfigSmartMode(dev.handle, model); // the model's periods again
			CLib.ClXyCtrlMode(dev.handle, 1); // constant temperature again, for the other tests
		}
	}

	@Test
	public void roomTemperatureShowsTheThermostatsTenths() {
		assertEquals("70.7", ((TextView) panel.findViewById(R.id.tempTv)).getText().toString()); // 21.5 °C
	}
}
