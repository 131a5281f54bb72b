/*
 * One test sets the app's temperature unit to Fahrenheit, opens the time-slot editor for a
 * 20-degree slot at 6:30, and checks the temperature text it shows.
 */
package com.galmevo.tmc.telin;

import android.content.Intent;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.ixnezo.utils.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TeLinHeatingTimePieceEditTest {

	@Test
	public void slotTemperatureIsShownInTheChosenUnit() {
		Config.getInstance(RuntimeEnvironment.getApplication()).setTempUnit(Config.TEMP_UINT_FAH);
		Intent it = new Intent().putExtra(TeLinHeatingTimePieceEdit.ACTION_TEMP, 20)
				.putExtra(TeLinHeatingTimePieceEdit.ACTION_HOURS, 6).putExtra(TeLinHeatingTimePieceEdit.ACTION_MINUTES, 30);
		TeLinHeatingTimePieceEdit page = Robolectric.buildActivity(TeLinHeatingTimePieceEdit.class, it).setup().get();

		// 20 converts as 20 × 9 / 5 + 32 = 68, and the text is followed directly by the Fahrenheit
		// unit string.
		assertEquals("68" + page.getString(R.string.temp_unit_fah), ((TextView) page.findViewById(R.id.txtv_temp_set)).getText().toString());
	}
}
