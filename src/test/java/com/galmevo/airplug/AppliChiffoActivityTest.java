/*
 * Opens the water heater panel through the device login and the bridge before every test, keeping
 * its handle. The tests then check what the panel shows from the simulated device and which
 * water-heater call each control sends.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.ClibNative;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.DeviceAccount;
import testutil.Family;
import testutil.RfGateway;
import testutil.Views;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppliChiffoActivityTest {

	private AppliChiffoActivity panel;
	private int handle;

	@Before
	public void openPanel() {
		Intent bridge = DeviceAccount.loginOnPage("900100000049", "123456");
		assertEquals(AppliChiffoActivity.class.getName(), bridge.getStringExtra("class"));
		handle = bridge.getIntExtra("handle", 0);
		panel = Robolectric.buildActivity(AppliChiffoActivity.class, DeviceAccount.throughBridge(bridge)).setup().get();
	}

	@Test
	public void boilerShowsItsWaterAndTakesTheChosenMode() {
		// The centre number and the current water text come from the simulated device's state.
		assertEquals("40", ((TextView) panel.findViewById(R.id.txt_main_center_num_rainbow)).getText().toString());
		assertEquals("120L", ((TextView) panel.findViewById(R.id.txt_now_w_rainbow)).getText().toString());

		panel.findViewById(R.id.button_timer).performClick();
		ListView modes = Family.first(Views.overlay(panel), ListView.class);
		modes.performItemClick(null, 1, 1); // "bath"
		ClibNative.Call call = RfGateway.lastCall("ClSetWaterheaterA9Mode");
		assertEquals(handle, call.args[0]);
		// List position 1 is sent as mode 2, so the list position is not the mode value itself.
		assertEquals(2, call.args[1]);
	}

	@Test
	public void temperatureWheelSetsTheWaterTemperature() {
		panel.findViewById(R.id.button_wind).performClick();
		Views.withText(Views.overlay(panel), panel.getString(R.string.common_ok)).performClick();
		// Confirming without turning the wheel sends 35, the value the wheel was opened at.
		assertEquals(35, RfGateway.lastCall("ClSetWaterheaterA9Temp").args[1]);
	}
}
