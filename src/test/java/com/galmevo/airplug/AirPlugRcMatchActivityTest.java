/*
 * Opens the remote-control match page with the intent extras a row action would send, one test per
 * panel type, and checks the match call made through the native layer. Once the service has
 * settled, a success dialog is expected. For panel type 1, its OK button finishes the page; for
 * type 2, the page first shows the set-top box volume-up key as the current step.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.widget.ImageView;

import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.DevInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testutil.AppStart;
import testutil.DeviceAccount;
import testutil.RfGateway;
import testutil.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AirPlugRcMatchActivityTest {

	@Test
	public void tvMatchMatchesThePlugsTvRemote() {
		AppStart.service();
		DevInfo dev = DeviceAccount.login("900100000016");
		// the extras of the "match TV" row action (UIHelper.showRcMatchPage)
		Intent it = new Intent().putExtra("handle", dev.handle).putExtra("panel_type", (byte) 1)
				.putExtra("rc_id", dev.airPlug.priv_rc.tv_info.d_id);
		AirPlugRcMatchActivity page = Robolectric.buildActivity(AirPlugRcMatchActivity.class, it).setup().get();
		assertEquals(page.getString(R.string.airplug_rc_match_tv), page.getTitleString());
		// The recorded ClRcStartMatch call carries the device handle and the panel type byte taken
		// from the intent.
		ClibNative.Call call = RfGateway.lastCall("ClRcStartMatch");
		assertEquals(dev.handle, call.args[0]);
		assertEquals((byte) 1, call.args[1]);
		// Settling lets the simulated match answer arrive before the success dialog is looked up.
		AppStart.settle();
		Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), page.getString(R.string.match_success_ok)).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void setTopBoxMatchAsksForAnotherKey() {
		AppStart.service();
		DevInfo dev = DeviceAccount.login("900100000016");
		// the extras of the "match set-top box" row action (UIHelper.showRcMatchPage)
		Intent it = new Intent().putExtra("handle", dev.handle).putExtra("panel_type", (byte) 2)
				.putExtra("rc_id", dev.airPlug.priv_rc.stb_info.d_id);
		AirPlugRcMatchActivity page = Robolectric.buildActivity(AirPlugRcMatchActivity.class, it).setup().get();
		AppStart.settle(); // the cloud asks for the volume-up key too, the plug sees it, and the code is found
		ImageView key = (ImageView) page.findViewById(R.id.imgv_rc_cur_step);
		// The current-step image is compared by the drawable resource it was created from.
		assertEquals(R.drawable.stb_volume_plus, shadowOf(key.getDrawable()).getCreatedFromResId());
		assertNotNull(Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), page.getString(R.string.match_success_ok)));
	}
}
