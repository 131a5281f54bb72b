/*
 * Robolectric tests of the parameter-adjust page for the air plug logged in as 900100000016. One
 * test reaches the page from the smart settings tab and checks the native call its code switch
 * makes. The others tap the reversed-fan checkbox or the fan switch, settle, and then build a
 * second page from the same intent. That second page must show the changed state, so the change
 * has to have been stored, not just drawn. RfGateway records each native call by name, and
 * lastCall reads the newest one.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.airplug.smartsettings.AirPlugSmartSettingsActivity;
import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.DevInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.AppStart;
import testutil.DeviceAccount;
import testutil.RfGateway;
import testutil.SettingsRow;
import testutil.TabPage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ParaAdjustActivityTest {

	@Test
	public void settingsRowOpensTheAdjustmentAndTheCodeSwitchReachesThePlug() {
		DevInfo dev = DeviceAccount.login("900100000016");
		AirPlugSmartSettingsActivity settings = TabPage.open(AirPlugTabActivity.class,
				new Intent().putExtra("handle", dev.handle), 1, AirPlugSmartSettingsActivity.class);
		// The settings activity is tab 1 of AirPlugTabActivity. The row is found by its title
		// string, and its root layout takes the click.
		SettingsRow.find(settings, R.string.parameter_adjust).findViewById(R.id.ll_item_root).performClick();
		Intent it = shadowOf(settings).getNextStartedActivity();
		assertEquals(ParaAdjustActivity.class.getName(), it.getComponent().getClassName());

		ParaAdjustActivity page = Robolectric.buildActivity(ParaAdjustActivity.class, it).setup().get();
		page.findViewById(R.id.code_adjust_switch).performClick();
		// lastCall returns the newest recorded call of this name, so its arguments are the ones
		// this switch click just sent.
		ClibNative.Call call = RfGateway.lastCall("ClAcModifyMatchOnoffStatus");
		assertEquals(dev.handle, call.args[0]);
		assertEquals(false, call.args[1]); // the plug's air conditioner is on
	}

	/** The reversed fan speed that the box turns on is the plug's, also when the page is opened again. */
	@Test
	public void reversedFanSpeedStaysOnAfterReopening() {
		DevInfo dev = DeviceAccount.login("900100000016");
		Intent it = new Intent().putExtra("handle", dev.handle);
		ParaAdjustActivity page = Robolectric.buildActivity(ParaAdjustActivity.class, it).setup().get();
		CheckBox box = (CheckBox) page.findViewById(R.id.wind_adjust_checkbox);
		// The box starts unchecked. If it is checked on the second page, the click's effect was
		// kept; a default value would not explain it.
		assertFalse(box.isChecked());
		box.performClick();
		// Settling lets the plug's answer come back before the second page reads the state.
		AppStart.settle();
		// The second page reuses the same intent, so it opens the same handle.
		ParaAdjustActivity again = Robolectric.buildActivity(ParaAdjustActivity.class, it).setup().get();
		assertTrue(((CheckBox) again.findViewById(R.id.wind_adjust_checkbox)).isChecked());
	}

	/** The plug's air conditioner has one code for its fan, now on: the switch tells the plug it is off, also when the page is opened again. */
	@Test
	public void fanSwitchedOffStaysOffAfterReopening() {
		DevInfo dev = DeviceAccount.login("900100000016");
		Intent it = new Intent().putExtra("handle", dev.handle);
		ParaAdjustActivity page = Robolectric.buildActivity(ParaAdjustActivity.class, it).setup().get();
		// At the start only the "on" text is visible, so after the tap the "off" text shows the
		// switch has flipped.
		assertEquals(View.VISIBLE, page.findViewById(R.id.wind_on_txt).getVisibility());
		page.findViewById(R.id.windmode_adjust_switch).performClick();
		// The fan state is sent with the plug's handle and a byte, here 0, as the call's only two
		// arguments.
		assertArrayEquals(new Object[] {dev.handle, (byte) 0}, RfGateway.lastCall("ClSaSetFanStat").args);
		AppStart.settle();
		ParaAdjustActivity again = Robolectric.buildActivity(ParaAdjustActivity.class, it).setup().get();
		assertEquals(View.VISIBLE, again.findViewById(R.id.wind_off_txt).getVisibility());
	}
}
