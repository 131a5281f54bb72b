package com.galmevo.linkon;

import android.content.Intent;

import com.galmevo.linkage.datas.LinkageManager;
import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.DevInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.Family;
import testutil.RfGateway;
import testutil.TabPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class LinkonControlActivityTest {

	private DevInfo dev;
	private LinkonControlActivity panel;

	@Before
	public void openFromHomeRow() {
		Family.login();
		dev = LinkageManager.getInstance().findDevBySn(900100000096L);
		// the home row opens LinkonTabActivity, whose first tab is the control page
		Intent it = new Intent().putExtra("handle", dev.handle);
		panel = TabPage.open(LinkonTabActivity.class, it, 0, LinkonControlActivity.class);
		ClibNative.calls.clear();
	}

	@Test
	public void temperatureWheelSetsThisThermostat() {
		// what the temperature wheel reports when the user lets go at 25.0° (index 40 from 5°, in 0.5° steps)
		panel.onTempValueChanged(40, true);
		ClibNative.Call call = RfGateway.lastCall("ClLinkonCtrl");
		assertNotNull(call);
		assertEquals(dev.handle, call.args[0]);
		assertEquals((byte) 5, call.args[1]);
		assertEquals(250, call.args[2]);
	}
}
