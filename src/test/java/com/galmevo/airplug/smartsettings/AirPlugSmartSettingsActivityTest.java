/*
 * Checks the air plug's settings tab. Rows that open other pages must pass the plug's handle, and
 * switches and choices must reach the device library with the expected arguments, which are read
 * back through RfGateway.lastCall. open logs the plug's account in, keeps its DevInfo in dev and
 * opens tab 1 of AirPlugTabActivity. Tests that call open a second time build fresh settings, to
 * show that the plug kept a change and the new settings display it. Most switch and choice tests
 * advance the main looper by two seconds before reading the recorded call.
 */
package com.galmevo.airplug.smartsettings;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galmevo.airplug.AirPlugSmartThermostatActivity;
import com.galmevo.airplug.AirPlugTemperSetActivity;
import com.galmevo.airplug.AirconSetLedColorActivity;
import com.galmevo.airplug.EleAdjustActivity;
import com.galmevo.airplug.AirPlugTabActivity;
import com.galmevo.airplug.R;
import com.ixnezo.clib.AcTempCtrl;
import com.ixnezo.clib.AirPlugMsgConfig;
import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.DevInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import testutil.DeviceAccount;
import testutil.RfGateway;
import testutil.SettingsRow;
import testutil.TabPage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AirPlugSmartSettingsActivityTest {

	/**
	 * Set by open; every expected handle in the extras and calls is compared with this device.
	 */
	private DevInfo dev;

	/** Opens the air plug's settings tab. */
	private AirPlugSmartSettingsActivity open() {
		dev = DeviceAccount.login("900100000016");
		// Tab 1 of the plug's tab page holds its settings for 900100000016.
		return TabPage.open(AirPlugTabActivity.class,
				new Intent().putExtra("handle", dev.handle), 1, AirPlugSmartSettingsActivity.class);
	}

	@Test
	public void thermostatRowOpensTheThermostatPage() {
		AirPlugSmartSettingsActivity page = open();
		SettingsRow.find(page, R.string.smart_tempe).findViewById(R.id.ll_item_root).performClick();
		Intent it = shadowOf(page).getNextStartedActivity();
		assertEquals(AirPlugSmartThermostatActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(dev.handle, it.getIntExtra("handle", 0));
	}

	@Test
	public void electricityManageRowOpensTheCalibration() {
		DevInfo plug = DeviceAccount.login("900100000018"); // the study air plug keeps electricity statistics
		// For this plug the settings sit at tab 2, not at tab 1 as for 900100000016.
		AirPlugSmartSettingsActivity page = TabPage.open(AirPlugTabActivity.class,
				new Intent().putExtra("handle", plug.handle), 2, AirPlugSmartSettingsActivity.class);
		SettingsRow.find(page, R.string.elec_manage).findViewById(R.id.ll_item_root).performClick();
		Intent it = shadowOf(page).getNextStartedActivity();
		assertEquals(EleAdjustActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(plug.handle, it.getIntExtra("handle", 0));
	}

	@Test
	public void thermostatSwitchEnablesTheTemperatureControl() {
		((CheckBox) SettingsRow.find(open(), R.string.smart_tempe).findViewById(R.id.chb_item_selected)).setChecked(true);
		// Two seconds of looper time pass so that the switch's pending work runs before the call
		// is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		ClibNative.Call call = RfGateway.lastCall("ClAcSetTempCtrl");
		assertNotNull(call);
		assertEquals(dev.handle, call.args[0]);
		// The second argument is an AcTempCtrl whose enable flag follows the checked box.
		assertEquals(true, ((AcTempCtrl) call.args[1]).enable);
	}

	@Test
	public void sleepSwitchTurnsSmartSleepOn() {
		((CheckBox) SettingsRow.find(open(), R.string.v3_smart_sleep).findViewById(R.id.chb_item_selected)).setChecked(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		ClibNative.Call call = RfGateway.lastCall("ClSaAirSetSmartSleep");
		assertNotNull(call);
		assertEquals(dev.handle, call.args[0]);
		// For smart sleep the second argument is the boolean itself, not a config object.
		assertEquals(true, call.args[1]);
	}

	@Test
	public void childLockChoiceLocksAllKeys() {
		AirPlugSmartSettingsActivity page = open();
		SettingsRow.find(page, R.string.childlock_title).findViewById(R.id.ll_item_root).performClick(); // unfolds the choices
		SettingsRow.find(page, R.string.childlock_desp_short_all).findViewById(R.id.ll_item_root).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		ClibNative.Call call = RfGateway.lastCall("ClSaSetChildLockStat");
		assertEquals(dev.handle, call.args[0]);
		// The all-keys choice is sent as the byte 1.
		assertEquals((byte) 1, call.args[1]);
	}

	@Test
	public void ledColourResetIsSentAndReturned() {
		AirPlugSmartSettingsActivity page = open();
		SettingsRow.find(page, R.string.v3_style_color_set).findViewById(R.id.ll_item_root).performClick();
		// The colour page is started for a result, so it comes from
		// getNextStartedActivityForResult.
		Intent it = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(AirconSetLedColorActivity.class.getName(), it.getComponent().getClassName());

		AirconSetLedColorActivity picker = Robolectric.buildActivity(AirconSetLedColorActivity.class, it).setup().get();
		picker.findViewById(R.id.btn_reset_color).performClick();
		// Reset sends the handle and two zeros without any looper idling.
		assertArrayEquals(new Object[] {dev.handle, 0, 0}, RfGateway.lastCall("ClSaAirSetLedColor").args);
		picker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The default of -1 could only appear if the extra were missing, so 0 shows the reset
		// index was returned.
		assertEquals(0, shadowOf(picker).getResultIntent().getIntExtra("select_color_index", -1));
		// the plug keeps the colour: the settings opened again name it
		assertEquals(page.getResources().getStringArray(R.array.led_color_items)[0], shownValue(open(), R.string.v3_style_color_set));
	}

	@Test
	public void ledModeChoiceIsKept() {
		AirPlugSmartSettingsActivity page = open();
		SettingsRow.find(page, R.string.v3_led_mode_ctl).findViewById(R.id.ll_item_root).performClick(); // unfolds the choices
		SettingsRow.find(page, R.string.v3_led_mode_smart).findViewById(R.id.ll_item_root).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Choosing the smart mode sends the value 2 with the handle.
		assertArrayEquals(new Object[] {dev.handle, 2}, RfGateway.lastCall("ClSaAirCtrlLedPower").args);
		assertEquals(page.getString(R.string.v3_led_mode_smart), shownValue(open(), R.string.v3_led_mode_ctl));
	}

	@Test
	public void savedTemperatureCurveIsSwitchedOn() {
		AirPlugSmartSettingsActivity page = open();
		SettingsRow.find(page, R.string.tempe_curve).findViewById(R.id.ll_item_root).performClick();
		Intent it = shadowOf(page).getNextStartedActivity();
		AirPlugTemperSetActivity curve = Robolectric.buildActivity(AirPlugTemperSetActivity.class, it).setup().get();
		// Saving sends the curve for the plug's handle and closes the curve page.
		curve.findViewById(R.id.btn_temperset_save).performClick();
		assertEquals(dev.handle, RfGateway.lastCall("ClAcModifyTempCurve").args[0]);
		assertTrue(curve.isFinishing());
		// the plug keeps the curve: the settings opened again show it switched on
		assertTrue(((CheckBox) SettingsRow.find(open(), R.string.tempe_curve).findViewById(R.id.chb_item_selected)).isChecked());
	}

	/** The value that the settings row with this title shows. */
	private static String shownValue(AirPlugSmartSettingsActivity page, int title) {
		// Reads the row's description text, where the current choice is shown.
		return ((TextView) SettingsRow.find(page, title).findViewById(R.id.txt_item_selected_desc)).getText().toString();
	}

	@Test
	public void noticeSwitchTurnsEveryNoticeOn() {
		((CheckBox) SettingsRow.find(open(), R.string.v3_smart_notice).findViewById(R.id.chb_item_selected)).setChecked(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		ClibNative.Call call = RfGateway.lastCall("ClSaSetAirMsgConfig");
		assertEquals(dev.handle, call.args[0]);
		AirPlugMsgConfig cfg = (AirPlugMsgConfig) call.args[1];
		// The config sent must have all three notice kinds on at once.
		assertEquals(true, cfg.onoff && cfg.timer && cfg.sleep);
	}
}
