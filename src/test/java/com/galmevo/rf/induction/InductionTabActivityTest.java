package com.galmevo.rf.induction;


import com.galmevo.airplug.R;
import com.galmevo.rf.magnetic.AnimSwitchView;
import com.ixnezo.clib.Obj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.RfGateway;
import testutil.TabPage;

import static org.junit.Assert.assertArrayEquals;

@RunWith(RobolectricTestRunner.class)
public class InductionTabActivityTest {

	@Test
	public void switchTapArmsTheMotionSensor() {
		Obj sensor = RfGateway.slave(300100000040L);
		InductionControlActivity panel = TabPage.ofSlave(sensor, InductionTabActivity.class, 0, InductionControlActivity.class);
		RfGateway.tap((AnimSwitchView) panel.findViewById(R.id.induction_switch));
		assertArrayEquals(new Object[] {sensor.handle, (byte) 0, (byte) 0, (byte) 1, (byte) 1},
				RfGateway.lastCall("ClRFDevComCtrl").args);
	}
}
