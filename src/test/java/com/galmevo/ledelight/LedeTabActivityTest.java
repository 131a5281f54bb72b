/*
 * Checks the LED lamp's three tabs, each opened through the tab page by index with the lamp's
 * handle. The panel tab's power button, a colour touched in a picked picture, and a tapped scene
 * each must end in a ClLEDECtrState call. The test reads that call back from the recorded gateway
 * calls, with the handle first and the lamp state second.
 */
package com.galmevo.ledelight;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galmevo.airplug.R;
import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LedeLampInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import testutil.DeviceAccount;
import testutil.Family;
import testutil.Picture;
import testutil.RfGateway;
import testutil.TabPage;
import testutil.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LedeTabActivityTest {

	@Test
	public void powerButtonTurnsTheLampOff() {
		DevInfo dev = DeviceAccount.login("900100000026");
		LedePanelActivity panel = TabPage.open(LedeTabActivity.class,
				new Intent().putExtra("handle", dev.handle), 0, LedePanelActivity.class);
		// The panel draws its own buttons, so the test reads the private view and its power
		// rectangle by reflection and taps the rectangle's centre.
		LightPanelView view = ReflectionHelpers.getField(panel, "lightPanelView");
		Rect power = ReflectionHelpers.getField(view, "rectPanelPower");
		Views.tap(view, power.centerX(), power.centerY());
		// Runs the work that the tap posted to the main looper before the call is looked up.
		shadowOf(Looper.getMainLooper()).idle();

		ClibNative.Call call = RfGateway.lastCall("ClLEDECtrState");
		assertNotNull(call);
		assertEquals(dev.handle, call.args[0]);
		assertEquals(false, ((LedeLampInfo) call.args[1]).onoff);
	}

	@Test
	public void pictureTabSendsTheTouchedColour() {
		DevInfo dev = DeviceAccount.login("900100000026");
		LedePictureColorPickActivity page = TabPage.open(LedeTabActivity.class,
				new Intent().putExtra("handle", dev.handle), 1, LedePictureColorPickActivity.class);
		page.showPickPictureDialog(); // the tab's add button
		// Pure blue, 0x0000ff, touched in the picture should arrive as b 255 and r 0.
		Picture.pickAndTouch(page, 0x0000ff, page.findViewById(R.id.img_picture_color_pick));

		ClibNative.Call call = RfGateway.lastCall("ClLEDECtrState");
		assertEquals(dev.handle, call.args[0]);
		assertEquals(255, ((LedeLampInfo) call.args[1]).b);
		assertEquals(0, ((LedeLampInfo) call.args[1]).r);
	}

	@Test
	public void sceneTabTurnsTheLampOnInTheTappedScene() {
		DevInfo dev = DeviceAccount.login("900100000026");
		LedeScenceActivity page = TabPage.open(LedeTabActivity.class,
				new Intent().putExtra("handle", dev.handle), 2, LedeScenceActivity.class);
		// Takes the first ListView under the page's window.
		ListView list = Family.first(page.getWindow().getDecorView(), ListView.class);
		((ViewGroup) list.getAdapter().getView(3, null, list)).getChildAt(0).performClick(); // the scene's bar

		// The fourth row (index 3) should switch the lamp on with modeId 4.
		LedeLampInfo sent = (LedeLampInfo) RfGateway.lastCall("ClLEDECtrState").args[1];
		assertEquals(dev.handle, RfGateway.lastCall("ClLEDECtrState").args[0]);
		assertEquals(4, sent.modeId);
		assertEquals(true, sent.onoff);
	}
}
