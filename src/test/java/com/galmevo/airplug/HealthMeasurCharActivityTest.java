package com.galmevo.airplug;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testutil.AppStart;
import testutil.DeviceAccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HealthMeasurCharActivityTest {

	/** Logs the gateway in, opens its health page and taps the member at row; returns the member's chart page. */
	private static HealthMeasurCharActivity charts(int row) {
		int handle = DeviceAccount.loginOnPage("900100000000", "123456").getIntExtra("handle", 0);
		HealthActivity health = Robolectric.buildActivity(HealthActivity.class, new Intent().putExtra("handle", handle)).setup().get();
		AppStart.settle();
		ListView members = (ListView) health.findViewById(R.id.list);
		members.getAdapter().getView(row, null, members).findViewById(R.id.rel_list_defualt).performClick();
		HealthMeasurCharActivity page = Robolectric.buildActivity(HealthMeasurCharActivity.class, shadowOf(health).getNextStartedActivity()).setup().get();
		AppStart.settle();
		return page;
	}

	@Test
	public void memberChartsShowTheMeasurements() {
		HealthMeasurCharActivity page = charts(0);
		assertTrue(((ListView) page.findViewById(R.id.listview_measure_page)).getAdapter().getCount() > 0);
	}

	@Test
	public void memberWithoutMeasurementsIsToldSo() {
		HealthMeasurCharActivity page = charts(1);
		assertEquals(page.getString(R.string.health_no_data), ShadowToast.getTextOfLatestToast());
	}
}
