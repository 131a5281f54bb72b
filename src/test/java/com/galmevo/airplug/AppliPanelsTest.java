/*
 * Robolectric tests of the appliance panels that a device-account login opens, one serial for each
 * panel class. open logs the device in with a fixed password, keeps the bridge's handle, checks
 * that the bridge leads to the expected class and builds that activity. assertSent checks the
 * newest call of a named native function against that handle and a value. Several tests tap a
 * control before and after AppStart.settle, which lets the device's reported state arrive. This
 * shows both the refusal while off and the call once it is on. openControlCenter is also used by
 * the air conditioner panel's test.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.TextView;

import com.ixnezo.clib.ClibNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testutil.AppStart;
import testutil.DeviceAccount;
import testutil.MenuRow;
import testutil.RfGateway;
import testutil.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The home-appliance panels that a device-account login opens by the device's sub_type (48-53). */
@RunWith(RobolectricTestRunner.class)
public class AppliPanelsTest {

	/**
	 * Set by open; assertSent compares against it, so each test must call open before asserting.
	 */
	private int handle;

	/** Logs the device in on the login page and opens the panel BridgeActivity starts, which must be cls. */
	private <T extends BaseActivity> T open(String sn, Class<T> cls) {
		Intent bridge = DeviceAccount.loginOnPage(sn, "123456");
		// Falls back to 0 when the bridge carries no handle, which would then fail the handle
		// check in assertSent.
		handle = bridge.getIntExtra("handle", 0);
		Intent it = DeviceAccount.throughBridge(bridge);
		assertEquals(cls.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(cls, it).setup().get();
	}

	/**
	 * The assertion goes through equals on the boxed values, so value must have the recorded
	 * argument's box type: true works against a Boolean, but an Integer 0 never equals a Long 0.
	 */
	private void assertSent(String name, Object value) {
		ClibNative.Call call = RfGateway.lastCall(name);
		assertEquals(handle, call.args[0]);
		assertEquals(value, call.args[1]);
	}

	/** Taps the control-center entry that the page lists for an online device: it opens the device's info page. */
	static void openControlCenter(BaseActivity page) {
		// Taps the menu row whose text is the control-center string, then expects DevInfoActivity
		// to be started.
		MenuRow.tap(page, R.string.devinfo_title_appli);
		Intent it = shadowOf(page).getNextStartedActivity();
		assertEquals(DevInfoActivity.class.getName(), it.getComponent().getClassName());
		// Building the info page with setup must leave it open, which shows it did not finish
		// itself at once.
		assertFalse(Robolectric.buildActivity(DevInfoActivity.class, it).setup().get().isFinishing());
	}

	@Test
	public void waterHeaterTurnsOnButWantsPowerBeforeATemperature() {
		AppliWaterHeaterActivity page = open("900100000149", AppliWaterHeaterActivity.class);
		page.findViewById(R.id.button_wind).performClick();
		// While the heater is off, the temperature key gives the power-on-first toast and sends no
		// temperature.
		assertEquals(page.getString(R.string.appli_on_first), ShadowToast.getTextOfLatestToast());
		assertNull(RfGateway.lastCall("ClSetWaterheaterTemp"));
		page.findViewById(R.id.butt_power_on).performClick();
		assertSent("ClSetWaterheaterWork", true);
		AppStart.settle(); // the heater reports that it works
		page.findViewById(R.id.button_wind).performClick();
		// Confirms the temperature dialog unchanged; only the handle of the call is checked, not
		// the value.
		Views.withText(Views.overlay(page), page.getString(R.string.common_ok)).performClick();
		assertEquals(handle, RfGateway.lastCall("ClSetWaterheaterTemp").args[0]);
	}

	@Test
	public void waterHeaterMenuOffersItsControlCenterAtOnce() {
		BaseActivity page = open("900100000149", AppliWaterHeaterActivity.class);
		openControlCenter(page);
	}

	@Test
	public void oilHeaterTurnsOn() {
		open("900100000050", AppliAirHeaterOilYcytActivity.class).findViewById(R.id.butt_power_on).performClick();
		assertSent("ClSetIaAirHeaterYcytOnoff", true);
	}

	@Test
	public void oilHeaterMenuOffersItsControlCenterAtOnce() {
		BaseActivity page = open("900100000050", AppliAirHeaterOilYcytActivity.class);
		openControlCenter(page);
	}

	@Test
	public void airHeaterTimerIsSet() {
		AppliAirHeaterActivity page = open("900100000150", AppliAirHeaterActivity.class);
		page.findViewById(R.id.button_timer).performClick();
		Views.withText(Views.overlay(page), page.getString(R.string.common_ok)).performClick();
		// Confirming the timer dialog without turning anything sends 0.
		assertSent("ClSetAirHeaterTime", 0);
	}

	@Test
	public void airHeaterTurnsOnAndTakesAGear() {
		AppliAirHeaterActivity page = open("900100000150", AppliAirHeaterActivity.class);
		page.findViewById(R.id.butt_power_on).performClick();
		AppStart.settle(); // the heater reports that it works
		page.findViewById(R.id.button_wind).performClick();
		AppStart.settle(); // the choices are laid out
		Views.tapRow(Views.overlay(page), page.getString(R.string.appli_hi));
		AppStart.settle();
		// Expected label: the gear format string with its placeholder replaced by the high-gear
		// text.
		assertEquals(page.getString(R.string.appli_gear_set).replace(page.getString(R.string.common_replace_char), page.getString(R.string.appli_hi)),
				((TextView) page.findViewById(R.id.txt_wind)).getText().toString());
	}

	@Test
	public void purifierTurnsOnAndTakesASpeed() {
		AppliAirCleanerActivity page = open("900100000051", AppliAirCleanerActivity.class);
		page.findViewById(R.id.butt_power_on).performClick();
		assertSent("ClSetAirCleanerOnOff", true);
		AppStart.settle(); // the purifier reports that it works
		page.findViewById(R.id.button_wind).performClick();
		AppStart.settle(); // the choices are laid out
		Views.tapRow(Views.overlay(page), page.getString(R.string.appli_hi));
		AppStart.settle();
		// Unlike the air heater, the purifier's label is its wind prefix followed directly by the
		// gear text.
		assertEquals(page.getString(R.string.appli_aircleaner_wind) + page.getString(R.string.appli_hi),
				((TextView) page.findViewById(R.id.txt_wind)).getText().toString());
	}

	@Test
	public void fanTurnsOn() {
		open("900100000052", AppliEletricFanActivity.class).findViewById(R.id.butt_power_on).performClick();
		assertSent("ClSetIaEleFanWork", true);
	}

	@Test
	public void fanMenuOffersItsControlCenterAtOnce() {
		BaseActivity page = open("900100000052", AppliEletricFanActivity.class);
		openControlCenter(page);
	}

	@Test
	public void bathHeaterLightsUpAndSwitchesAllOff() {
		AppliBathHeaterAUPUActivity page = open("900100000053", AppliBathHeaterAUPUActivity.class);
		((AudioManager) page.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT); // keys only vibrate
		page.findViewById(R.id.rel_aupu_con4_power).performClick();
		// Power while nothing runs gives the already-off toast and sends no work command.
		assertEquals(page.getString(R.string.appli_off_already), ShadowToast.getTextOfLatestToast());
		assertNull(RfGateway.lastCall("ClSetIaBathHeaterWork"));
		page.findViewById(R.id.rel_aupu_con2_lighting).performClick();
		assertSent("ClSetIaBathHeaterLight", true);
		AppStart.settle(); // the heater reports that it works
		TextView state = (TextView) page.findViewById(R.id.txt_aupu_led_mainstate);
		assertEquals("工作中", state.getText().toString());
		page.findViewById(R.id.rel_aupu_con4_power).performClick();
		assertSent("ClSetIaBathHeaterWork", false);
		// Once the heater reports everything off, the state label goes back to its standby text.
		AppStart.settle(); // all it ran is off: the power key has nothing left to switch off
		assertEquals("待机", state.getText().toString());
		// Keeps the call object so that assertSame after the next tap shows no newer work call was
		// recorded.
		ClibNative.Call off = RfGateway.lastCall("ClSetIaBathHeaterWork");
		page.findViewById(R.id.rel_aupu_con4_power).performClick();
		assertSame(off, RfGateway.lastCall("ClSetIaBathHeaterWork"));
	}
}
