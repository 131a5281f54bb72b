/*
 * Checks two rows of the socket settings on JnbInterTabActivity for two socket accounts. The timer
 * row of 900100000021 opens the timer list for the socket itself. The LED switch of 900100000022
 * sends its LED command. The settings are tab 2 for the first socket and tab 1 for the second, and
 * each test logs its own account in.
 */
package com.galmevo.airplug.smartsettings;

import android.content.Intent;
import android.widget.CheckBox;

import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketTimerListActivity;
import com.galmevo.eplug.JnbInterTabActivity;
import com.ixnezo.clib.DevInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.DeviceAccount;
import testutil.RfGateway;
import testutil.SettingsRow;
import testutil.TabPage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EPlugSmartSettingsActivityTest {

	@Test
	public void timerRowOpensTheSocketTimers() {
		DevInfo dev = DeviceAccount.login("900100000021");
		EPlugSmartSettingsActivity page = TabPage.open(JnbInterTabActivity.class,
				new Intent().putExtra("handle", dev.handle), 2, EPlugSmartSettingsActivity.class);
		SettingsRow.find(page, R.string.common_timer).findViewById(R.id.ll_item_root).performClick();
		Intent it = shadowOf(page).getNextStartedActivity();
		assertEquals(SmartSocketTimerListActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(dev.handle, it.getIntExtra("handle", 0));
		// rfSlave is read with the default true, so a false proves the page set it to false.
		assertFalse(it.getBooleanExtra("rfSlave", true));
	}

	@Test
	public void ledSwitchOfTheInternationalSocketLightsItsPanel() {
		DevInfo dev = DeviceAccount.login("900100000022");
		EPlugSmartSettingsActivity page = TabPage.open(JnbInterTabActivity.class,
				new Intent().putExtra("handle", dev.handle), 1, EPlugSmartSettingsActivity.class);
		((CheckBox) SettingsRow.find(page, R.string.v3_led_mode_ctl).findViewById(R.id.chb_item_selected)).setChecked(true);
		// The LED call is recorded as soon as the box is checked, with no looper idling, and
		// carries the byte 1.
		assertArrayEquals(new Object[] {dev.handle, (byte) 1}, RfGateway.lastCall("ClEbCtrlLedPower").args);
	}
}
