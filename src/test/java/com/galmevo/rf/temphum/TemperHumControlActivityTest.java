/*
 * Opens the temperature-humidity page for the sensor slave and checks that it shows the readings
 * the gateway model gives it.
 */
package com.galmevo.rf.temphum;

import android.content.Intent;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.ixnezo.clib.Obj;
import com.ixnezo.utils.MyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.RfGateway;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TemperHumControlActivityTest {

	@Test
	public void showsTheSensorsTemperatureAndHumidity() {
		Obj sensor = RfGateway.slave(300100000041L);
		Intent it = new Intent().putExtra("handle", sensor.handle).putExtra("sn", sensor.sn);
		TemperHumControlActivity page = Robolectric.buildActivity(TemperHumControlActivity.class, it).setup().get();
		// Temperature is compared with MyUtils.getDisplayTemp of 23, so the check holds whatever
		// unit the app displays, while humidity is compared as plain text.
		assertEquals("" + MyUtils.getDisplayTemp(page, 23), ((TextView) page.findViewById(R.id.txt_temper)).getText().toString());
		assertEquals("45", ((TextView) page.findViewById(R.id.txt_hum)).getText().toString());
	}
}
