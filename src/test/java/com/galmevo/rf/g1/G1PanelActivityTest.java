/*
 * Opens the panel from the sensor's home row intent and checks the two readings it shows: light
 * level 6 and 350 lux.
 */
package com.galmevo.rf.g1;

import com.galmevo.airplug.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.RfGateway;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class G1PanelActivityTest {

	@Test
	public void sensorRowShowsItsLightLevelAndLux() {
		G1PanelActivity page = Robolectric.buildActivity(G1PanelActivity.class,
				RfGateway.row(RfGateway.slave(300100000100L))).setup().get();
		assertEquals("6", page.txt_g1_down2.getText().toString());
		// The expected lux text is the unit string with its "0" replaced by "350", so the check
		// holds whatever the rest of the string says.
		assertEquals(page.getString(R.string.rf_g1_unit).replace("0", "350"), page.txt_g1_down3.getText().toString());
	}
}
