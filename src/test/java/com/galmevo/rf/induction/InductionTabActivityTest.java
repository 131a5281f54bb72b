/*
 * Robolectric tests for the motion sensor: the control tab of InductionTabActivity, and
 * InductionControlActivity coming back from the background. The second test changes the sample
 * device's private data and puts it back in a finally block, so later tests see the default.
 */
package com.galmevo.rf.induction;

import android.content.Intent;
import android.os.Looper;

import com.galmevo.airplug.R;
import com.galmevo.rf.magnetic.AnimSwitchView;
import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.HmBodyInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import testutil.RfGateway;
import testutil.TabPage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InductionTabActivityTest {

	@Test
	public void switchTapArmsTheMotionSensor() {
		Obj sensor = RfGateway.slave(300100000040L);
		InductionControlActivity panel = TabPage.ofSlave(sensor, InductionTabActivity.class, 0, InductionControlActivity.class);
		RfGateway.tap((AnimSwitchView) panel.findViewById(R.id.induction_switch));
		// The whole argument array is compared, so a change in the argument count, the handle or
		// any of the four bytes fails the test.
		assertArrayEquals(new Object[] {sensor.handle, (byte) 0, (byte) 0, (byte) 1, (byte) 1},
				RfGateway.lastCall("ClRFDevComCtrl").args);
		// the page reads the sensor again 10 s after the tap: the switch stays on the armed side
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		// status is a field of AnimSwitchView read by reflection. Idling 11 s, one more than the
		// 10 s delay, makes sure the re-read has run before the switch is checked.
		assertEquals(1, (int) ReflectionHelpers.getField(panel.findViewById(R.id.induction_switch), "status"));
	}

	@Test
	public void pageShownAgainKeepsTheNewHistory() {
		Obj sensor = RfGateway.slave(300100000040L);
		HmBodyInfo body = (HmBodyInfo) ((Slave) sensor).rfdev.dev_priv_data;
		// Reopening skips ClRFDevQueryHistory only when is_support_new_history is set.
		body.is_support_new_history = true;
		try {
			ActivityController<InductionControlActivity> panel = Robolectric.buildActivity(InductionControlActivity.class,
					new Intent().putExtra("handle", sensor.handle)).setup();
			// The calls are cleared after setup, so any query sent during the first start and
			// resume does not count.
			ClibNative.calls.clear();
			panel.pause().stop().restart().resume(); // back on the page from another
			assertNull(RfGateway.lastCall("ClRFDevQueryHistory")); // not the old history's query
		} finally {
			body.is_support_new_history = false;
		}
	}
}
