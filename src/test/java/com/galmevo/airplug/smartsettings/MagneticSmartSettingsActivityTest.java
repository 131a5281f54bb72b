/*
 * Checks what the door sensor's settings tab sends to the gateway when its auto-guard switch is
 * ticked. RfGateway supplies the sensor, and TabPage opens tab 2 of MagneticTabActivity as
 * MagneticSmartSettingsActivity. The checks read the argument object of the last recorded
 * ClRFCtrlAutoGuard call.
 */
package com.galmevo.airplug.smartsettings;

import android.os.Looper;
import android.widget.CheckBox;

import com.galmevo.airplug.R;
import com.galmevo.rf.magnetic.MagneticTabActivity;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFAutoGuardInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import testutil.RfGateway;
import testutil.SettingsRow;
import testutil.TabPage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The door sensor's settings tab (MagneticTabActivity): the sample's front door sensor has its auto-guard switches. */
@RunWith(RobolectricTestRunner.class)
public class MagneticSmartSettingsActivityTest {

	@Test
	public void autoGuardSwitchArmsTheSensorAtItsHours() {
		Obj sensor = RfGateway.slave(300100000036L);
		MagneticSmartSettingsActivity page = TabPage.ofSlave(sensor, MagneticTabActivity.class, 2, MagneticSmartSettingsActivity.class);
		((CheckBox) SettingsRow.find(page, R.string.magnet_guard).findViewById(R.id.chb_item_selected)).setChecked(true);
		// The page sends from main-looper tasks after the check change, so the looper runs two
		// seconds ahead before the call log is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// args[1] holds the auto-guard info object, and only it is checked; args[0] is left alone.
		RFAutoGuardInfo on = (RFAutoGuardInfo) RfGateway.lastCall("ClRFCtrlAutoGuard").args[1];
		assertEquals(RFAutoGuardInfo.MODE_AUTO_GUARD_ON, on.type);
		assertEquals(true, on.enable);
		assertEquals(22, on.start_hour);
	}
}
