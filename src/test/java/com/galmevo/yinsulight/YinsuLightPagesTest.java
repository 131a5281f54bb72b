/*
 * Checks each of the Yinsu lamp's other pages by the control call it sends. The device type of a
 * logged-in lamp must pick the expected page, that page is built from the same extras, and one tap
 * must send an RFLightState with the expected power or mode.
 */
package com.galmevo.yinsulight;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.galmevo.airplug.R;
import com.galmevo.rf.light.RFLightPanelView;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.YinsuLightDev;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import testutil.DeviceAccount;
import testutil.Family;
import testutil.RfGateway;
import testutil.TabPage;
import testutil.Views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The Yinsu lamp's pages other than its colour panel: single colour, smart switch, scenes. */
@RunWith(RobolectricTestRunner.class)
public class YinsuLightPagesTest {

	/** Logs the lamp in; the intent of the page its home row's device type picks, which must be cls. */
	private static Intent fromRow(String sn, Class<?> cls) {
		// Logging the serial in yields the handle, which is the only extra the device type and the
		// page receive.
		DevInfo dev = DeviceAccount.login(sn);
		Bundle b = new Bundle();
		b.putInt("handle", dev.handle);
		// Fails the test if the home row would open a different page from the one the test drives.
		assertEquals(cls, ((YinsuLightDev) ShareData.getDevTypeCallback().getDevTypeClass(dev)).getControlPageClass(b));
		return new Intent().putExtras(b);
	}

	/** The last lamp state the stand-in received for handle. */
	private static RFLightState sent(int handle) {
		// Checking the handle first means a command sent to another lamp fails here, instead of
		// passing on its state.
		assertEquals(handle, RfGateway.lastCall("ClYinsuLampCtrl").args[0]);
		return (RFLightState) RfGateway.lastCall("ClYinsuLampCtrl").args[1];
	}

	@Test
	public void singleColourLampPowerTurnsItOff() {
		Intent it = fromRow("900100000213", YinsuLightSingleCModeActivity.class);
		YinsuLightSingleCModeActivity page = Robolectric.buildActivity(YinsuLightSingleCModeActivity.class, it).setup().get();
		// The power area is a private Rect inside the panel view, so reflection reads it and the
		// tap lands on its centre in view coordinates.
		RFLightPanelView view = ReflectionHelpers.getField(page, "lightPanelView");
		Rect power = ReflectionHelpers.getField(view, "rectPanelPower");
		Views.tap(view, power.centerX(), power.centerY());
		// Runs the work the touch posted, so the command is recorded before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(false, sent(it.getIntExtra("handle", 0)).power);
	}

	@Test
	public void smartSwitchPowerTurnsItOffAndIgnoresAQuickSecondTap() {
		Intent it = fromRow("900100000313", YinsuSmartSwitchActivity.class);
		YinsuSmartSwitchActivity page = Robolectric.buildActivity(YinsuSmartSwitchActivity.class, it).setup().get();
		page.findViewById(R.id.img_rf_light_sw_power).performClick();
		assertEquals(false, sent(it.getIntExtra("handle", 0)).power);
		// The last sent state still has power off, so no command turning the lamp back on went
		// out.
		page.findViewById(R.id.img_rf_light_sw_power).performClick(); // a second tap at once is ignored
		assertEquals(false, sent(it.getIntExtra("handle", 0)).power);
	}

	@Test
	public void sceneTabTurnsTheLampOnInTheScene() {
		Intent it = fromRow("900100000113", YinsuLightTabActivity.class);
		YinsuLightScenceActivity page = TabPage.open(YinsuLightTabActivity.class, it, 2, YinsuLightScenceActivity.class);
		ListView list = Family.first(page.getWindow().getDecorView(), ListView.class);
		// Row 8 is found through the adapter by its title from the scene array, and the click goes
		// to the title's parent row view; the test expects modeId 2 for that scene.
		String scene = page.getResources().getStringArray(R.array.air_plug_rf_light_scence)[8];
		((View) Views.withText(list.getAdapter().getView(8, null, list), scene).getParent()).performClick();
		assertEquals(2, sent(it.getIntExtra("handle", 0)).modeId);
	}
}
