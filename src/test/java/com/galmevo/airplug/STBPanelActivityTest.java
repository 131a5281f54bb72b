package com.galmevo.airplug;

import android.content.Intent;

import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.DevInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testutil.DeviceAccount;
import testutil.RfGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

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

	@Test
	public void keyWithoutNameIsNotAdded() {
		ClibNative.Call before = RfGateway.lastCall("ClRcModKey");
		DevInfo dev = DeviceAccount.login("900100000016");
		STBPanelActivity page = Robolectric.buildActivity(STBPanelActivity.class,
				new Intent().putExtra("handle", dev.handle)).setup().get();
		page.imgvBtn2.performClick(); // "+": add a key of one's own
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_btn_ok).performClick();
		assertEquals(page.getString(R.string.stb_input_key_name), ShadowToast.getTextOfLatestToast());
		assertSame(before, RfGateway.lastCall("ClRcModKey"));
	}
}
