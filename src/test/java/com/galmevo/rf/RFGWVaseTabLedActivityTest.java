/*
 * Taps the second lighting scene on the vase lamp page, tab 1 of RFGWVaseTabLedActivity, and
 * checks that clHpGwLampCtrl goes to the gateway with the lamp on and the expected mode id. The
 * page first gets the lamp state from an info event, which is sent and then drained on the main
 * looper.
 */
package com.galmevo.rf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.galmevo.airplug.R;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFLightState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.DeviceAccount;
import testutil.RfGateway;
import testutil.TabPage;
import testutil.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RFGWVaseTabLedActivityTest {

	@Test
	public void sceneTapLightsTheVaseLampInThatScene() {
		DevInfo gw = DeviceAccount.login("900100000030");
		RFGWVaseLedScenceActivity page = TabPage.open(RFGWVaseTabLedActivity.class, new Intent().putExtra("handle", gw.handle),
				1, RFGWVaseLedScenceActivity.class);
		// the page takes the lamp's state from the gateway's next info report
		CLib.sendEvent(1, 4, gw.handle, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// scenes[1] is the second name in the gw_vase_light_scence array, read from resources, so
		// the row is found in the current locale's wording.
		String[] scenes = page.getResources().getStringArray(R.array.gw_vase_light_scence);
		View row = Views.withText(page.getWindow().getDecorView(), scenes[1]);
		// The text view itself has no click listener, so the loop climbs to the nearest ancestor
		// that has one.
		while (!row.hasOnClickListeners()) {
			row = (View) row.getParent();
		}
		row.performClick();
		ClibNative.Call call = RfGateway.lastCall("clHpGwLampCtrl");
		assertEquals(gw.handle, call.args[0]);
		// The tap must switch the lamp on, and it must carry exactly the mode id 65 that the test
		// expects for that scene.
		assertTrue(((RFLightState) call.args[1]).power);
		assertEquals(65, ((RFLightState) call.args[1]).modeId);
	}
}
