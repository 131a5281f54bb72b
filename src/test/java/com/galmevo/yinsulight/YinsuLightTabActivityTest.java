/*
 * Checks that the Yinsu lamp's home row opens the tab activity. It also checks that tapping the
 * power area of the tab's first page sends a lamp command, for that lamp's handle, that turns
 * power off.
 */
package com.galmevo.yinsulight;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;

import com.galmevo.rf.light.RFLightPanelView;
import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.YinsuLightDev;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import testutil.DeviceAccount;
import testutil.RfGateway;
import testutil.TabPage;
import testutil.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YinsuLightTabActivityTest {

	@Test
	public void powerTurnsTheLampOff() {
		DevInfo dev = DeviceAccount.login("900100000113");
		Bundle b = new Bundle();
		b.putInt("handle", dev.handle);
		// the page and extras the home row's device type picks
		Class<?> page = ((YinsuLightDev) ShareData.getDevTypeCallback().getDevTypeClass(dev)).getControlPageClass(b);
		assertEquals(YinsuLightTabActivity.class, page);
		// Index 0 of the tab is the control page that the power tap is made on.
		YinsuLightControlActivity panel = TabPage.open(YinsuLightTabActivity.class,
				new Intent().putExtras(b), 0, YinsuLightControlActivity.class);

		// lightPanelView and rectPanelPower are private, so reflection provides both the view and
		// the power area whose centre is tapped.
		RFLightPanelView view = ReflectionHelpers.getField(panel, "lightPanelView");
		Rect power = ReflectionHelpers.getField(view, "rectPanelPower");
		Views.tap(view, power.centerX(), power.centerY());
		shadowOf(Looper.getMainLooper()).idle();

		ClibNative.Call call = RfGateway.lastCall("ClYinsuLampCtrl");
		// Checked first, so a missing command fails plainly instead of as a null pointer on the
		// lines below.
		assertNotNull(call);
		assertEquals(dev.handle, call.args[0]);
		assertEquals(false, ((RFLightState) call.args[1]).power);
	}
}
