/*
 * One test opens RFLightControlActivity with the extras a group header sends and taps the panel's
 * power area. It expects ClRFLightState to carry the light's handle and power false.
 */
package com.galmevo.rf.light;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;

import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFLightState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import testutil.RfGateway;
import testutil.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RFLightControlActivityTest {

	@Test
	public void lightGroupPowerTurnsTheLightOff() {
		Obj light = RfGateway.slave(300100000034L);
		// the bundle a type-group header of the device lists gives RFLightDev.gotoGroupControlPage
		Intent it = new Intent().putExtra("handle", light.handle).putExtra("handles", new int[] {light.handle})
				.putExtra("showedTitle", "Lights").putExtra("light_page_stytle", -1);
		RFLightControlActivity page = Robolectric.buildActivity(RFLightControlActivity.class, it).setup().get();
		RFLightPanelView view = page.lightPanelView;
		// rectPanelPower is a private field read by reflection, so renaming it breaks this test.
		// The tap lands at the centre of that rectangle.
		Rect power = ReflectionHelpers.getField(view, "rectPanelPower");
		Views.tap(view, power.centerX(), power.centerY());
		// Idling the main looper lets any work the tap posted run before the recorded call is
		// read.
		shadowOf(Looper.getMainLooper()).idle();

		ClibNative.Call call = RfGateway.lastCall("ClRFLightState");
		assertNotNull(call);
		assertEquals(light.handle, call.args[0]);
		// The sample light starts on, so a tap on power sends power false.
		assertEquals(false, ((RFLightState) call.args[1]).power);
	}
}
