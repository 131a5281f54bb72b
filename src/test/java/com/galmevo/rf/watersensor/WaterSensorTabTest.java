package com.galmevo.rf.watersensor;

import android.content.Intent;

import com.galmevo.airplug.R;
import com.ixnezo.clib.Obj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testutil.AppStart;
import testutil.RfGateway;
import testutil.TabPage;
import testutil.Views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class WaterSensorTabTest {

	@Test
	public void alarmingLeakIsPausedForTheChosenFifteenMinutes() {
		Obj sensor = RfGateway.slave(300100000051L);
		Intent it = new Intent().putExtra("isShowHistory", false).putExtra("handle", sensor.handle);
		WaterSensorPanelActivity panel = TabPage.open(WaterSensorTab.class, it, 0, WaterSensorPanelActivity.class);
		panel.findViewById(R.id.btn_check).performClick();
		Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), panel.getString(R.string.common_ok)).performClick();
		assertArrayEquals(new Object[] {sensor.handle, (byte) 1, 15 * 60}, RfGateway.lastCall("ClRfSetAlarmTime").args);
	}

	@Test
	public void leaksTheSensorReportedAreListed() {
		AppStart.service();
		Obj sensor = RfGateway.slave(300100000051L);
		WaterSensorHistoryActivity page = TabPage.open(WaterSensorTab.class, new Intent().putExtra("handle", sensor.handle), 1, WaterSensorHistoryActivity.class);
		AppStart.settle();
		assertNotNull(Views.withText(page.getWindow().getDecorView(), page.getString(R.string.guard_desp_alarm)));
	}
}
