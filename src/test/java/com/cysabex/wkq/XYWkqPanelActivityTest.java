package com.cysabex.wkq;

import android.content.Intent;
import android.os.Looper;

import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.DevInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import testutil.DeviceAccount;
import testutil.RfGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The XY flavour: its application installs XYTypeHelper; the device list row opens the panel with the device handle. */
@RunWith(RobolectricTestRunner.class)
@Config(application = XYApplication.class)
public class XYWkqPanelActivityTest {

	private DevInfo dev;
	private XYWkqPanelActivity panel;

	@Before
	public void openFromListRow() {
		dev = DeviceAccount.login("900100000083");
		panel = Robolectric.buildActivity(XYWkqPanelActivity.class, new Intent().putExtra("handle", dev.handle)).setup().get();
		ClibNative.calls.clear();
	}

	private ClibNative.Call tap(int id, String call) {
		panel.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return RfGateway.lastCall(call);
	}

	@Test
	public void powerButtonTurnsThisThermostatOff() {
		ClibNative.Call call = tap(R.id.xywk_on, "ClXyCtrlOnoff");
		assertNotNull(call);
		assertEquals(dev.handle, call.args[0]);
		assertEquals(0, call.args[1]);
	}

	@Test
	public void temperatureUpSendsOneDegreeMore() {
		ClibNative.Call call = tap(R.id.xywk_temp_asc, "ClXyCtrlTemp");
		assertNotNull(call);
		assertEquals(dev.handle, call.args[0]);
		assertEquals(23, call.args[1]);
	}
}
