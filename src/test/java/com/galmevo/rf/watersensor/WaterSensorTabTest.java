/*
 * Checks the water sensor tab. Pausing an active leak alarm sends a fifteen-minute pause, and the
 * reopened panel counts that pause down. The history page lists reported leaks once the app
 * service has settled.
 */
package com.galmevo.rf.watersensor;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.ixnezo.clib.Obj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import testutil.AppStart;
import testutil.RfGateway;
import testutil.TabPage;
import testutil.Views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WaterSensorTabTest {

	@Test
	public void alarmingLeakIsPausedForTheChosenFifteenMinutes() {
		Obj sensor = RfGateway.slave(300100000051L);
		Intent it = new Intent().putExtra("isShowHistory", false).putExtra("handle", sensor.handle);
		WaterSensorPanelActivity panel = TabPage.open(WaterSensorTab.class, it, 0, WaterSensorPanelActivity.class);
		panel.findViewById(R.id.btn_check).performClick();
		Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), panel.getString(R.string.common_ok)).performClick();
		// The pause is sent in seconds, 15 * 60 = 900, after the handle and byte 1.
		assertArrayEquals(new Object[] {sensor.handle, (byte) 1, 15 * 60}, RfGateway.lastCall("ClRfSetAlarmTime").args);
		// opened again, the panel counts down what is left of the pause
		panel = TabPage.open(WaterSensorTab.class, it, 0, WaterSensorPanelActivity.class);
		// After two seconds of looper time, 900 - 2 = 898 seconds remain, shown as 14:58. Matching
		// only the prefix 14:5 tolerates a few seconds of drift either way.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		String left = ((TextView) panel.findViewById(R.id.txtv_ws_alarm_time)).getText().toString();
		assertTrue(left, left.startsWith("14:5"));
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
