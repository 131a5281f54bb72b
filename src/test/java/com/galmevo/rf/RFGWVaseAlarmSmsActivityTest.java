/*
 * Checks that one click on the SMS checkbox of RFGWVaseAlarmSmsActivity sends ClHpGwConfigSms for
 * the gateway with the switch on.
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
import testutil.RfGateway;

import static org.junit.Assert.assertArrayEquals;

@RunWith(RobolectricTestRunner.class)
public class RFGWVaseAlarmSmsActivityTest {

	@Test
	public void smsSwitchTurnsTheGatewaysAlarmSmsOnInItsLanguage() {
		DevInfo gw = DeviceAccount.login("900100000030");
		RFGWVaseAlarmSmsActivity page = Robolectric.buildActivity(RFGWVaseAlarmSmsActivity.class,
				new Intent().putExtra("handle", gw.handle)).setup().get();
		page.findViewById(R.id.chb_vase_push).performClick();
		// The arrays are compared element by element with equals, so the last element must be a
		// Byte 1. An Integer 1 would not match.
		assertArrayEquals(new Object[] {gw.handle, true, (byte) 1}, RfGateway.lastCall("ClHpGwConfigSms").args);
	}
}
