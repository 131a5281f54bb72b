package com.galmevo.airplug;

import android.content.Intent;

import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.DevInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.DeviceAccount;
import testutil.RfGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class STBPanelActivityTest {

	@Test
	public void volumeKeyReachesTheSetTopBoxThroughThePlug() {
		DevInfo dev = DeviceAccount.login("900100000016");
		STBPanelActivity page = Robolectric.buildActivity(STBPanelActivity.class,
				new Intent().putExtra("handle", dev.handle)).setup().get();
		page.findViewById(R.id.stb_volume_plus).performClick();
		ClibNative.Call call = RfGateway.lastCall("ClRcCtrlKey");
		assertNotNull(call);
		assertEquals(dev.handle, call.args[0]);
		assertEquals((byte) 2, call.args[1]);
		assertEquals((byte) 15, call.args[2]);
	}
}
