/*
 * Tests the air conditioner panel reached by a device-account login for serial 900100000048. The
 * login page yields a bridge intent that names the panel class, and throughBridge turns it into
 * the intent that opens the panel. RfGateway.lastCall then reads back what the panel sent. The
 * tests cover power and mode, the control-center entry, and a wrong password.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.widget.ListView;

import com.ixnezo.clib.ClibNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.AppStart;
import testutil.DeviceAccount;
import testutil.Family;
import testutil.RfGateway;
import testutil.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AppliAirConditionActivityTest {

	@Test
	public void deviceLoginOpensThePanelAndPowerReachesTheAirConditioner() {
		Intent bridge = DeviceAccount.loginOnPage("900100000048", "123456");
		assertEquals(AppliAirConditionActivity.class.getName(), bridge.getStringExtra("class"));
		Intent it = DeviceAccount.throughBridge(bridge);
		assertEquals(AppliAirConditionActivity.class.getName(), it.getComponent().getClassName());

		AppliAirConditionActivity panel = Robolectric.buildActivity(AppliAirConditionActivity.class, it).setup().get();
		panel.findViewById(R.id.butt_power_on).performClick();
		ClibNative.Call call = RfGateway.lastCall("ClSetIaAircondition");
		assertNotNull(call);
		// The bridge's handle must be the command's first argument, so power reaches the logged-in
		// device.
		assertEquals(bridge.getIntExtra("handle", 0), call.args[0]);
		assertEquals(true, call.args[1]);
		// The mode choice only works once the reported on state has arrived.
		AppStart.settle(); // the air conditioner reports that it is on
		panel.findViewById(R.id.button_ultraviolet).performClick();
		// Row 1 of the overlay list is heat, which is recorded as 1 in the call's third argument.
		Family.first(Views.overlay(panel), ListView.class).performItemClick(null, 1, 1); // "heat"
		assertEquals(1, RfGateway.lastCall("ClSetIaAircondition").args[2]);
	}

	@Test
	public void menuOffersTheControlCenterOfTheOnlineDeviceAtOnce() {
		Intent it = DeviceAccount.throughBridge(DeviceAccount.loginOnPage("900100000048", "123456"));
		AppliAirConditionActivity panel = Robolectric.buildActivity(AppliAirConditionActivity.class, it).setup().get();
		AppliPanelsTest.openControlCenter(panel);
	}

	@Test
	public void wrongPasswordOpensNoPage() {
		assertNull(DeviceAccount.loginOnPage("900100000048", "654321"));
		// Checks the very last native call of any name, so nothing is sent after the logout.
		assertEquals("ClUserLogout", ClibNative.calls.get(ClibNative.calls.size() - 1).name);
	}
}
