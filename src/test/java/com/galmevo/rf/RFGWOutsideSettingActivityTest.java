/*
 * Checks that RFGWOutsideSettingActivity's wired and Wi-Fi rows both open
 * RFGWNetworkSettingsActivity for the same gateway handle, each with its own ActivityShowType.
 */
package com.galmevo.rf;

import android.content.Intent;

import com.galmevo.airplug.R;
import com.ixnezo.clib.DevInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.DeviceAccount;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RFGWOutsideSettingActivityTest {

	@Test
	public void wiredAndWifiOpenTheNetworkPageInTheirMode() {
		DevInfo gw = DeviceAccount.login("900100000030");
		RFGWOutsideSettingActivity page = Robolectric.buildActivity(RFGWOutsideSettingActivity.class,
				new Intent().putExtra("handle", gw.handle)).setup().get();
		page.findViewById(R.id.rfgw_s4_outside_setting_lines).performClick();
		page.findViewById(R.id.rfgw_s4_outside_setting_wifi).performClick();
		// Both rows are clicked first, then two started intents are taken. The two intents differ
		// only in ActivityShowType, which the loop expects as 2 and then 1, with getIntExtra
		// defaulting to 0 so a missing extra fails.
		for (int type = 2; type >= 1; type--) {
			Intent next = shadowOf(page).getNextStartedActivity();
			assertEquals(RFGWNetworkSettingsActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(gw.handle, next.getIntExtra("handle", 0));
			assertEquals(type, next.getIntExtra("ActivityShowType", 0));
		}
	}
}
