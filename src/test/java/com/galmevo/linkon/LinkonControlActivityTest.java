/*
 * Checks that dragging the temperature wheel on LinkonControlActivity sends one ClLinkonCtrl call
 * to the device. Setup logs in and lays out MainDevListActivity for the height it measures. It
 * then finds the device by serial number and opens LinkonTabActivity with its handle, taking tab
 * 0's page. calls is cleared at the end of setup, so only the drag's call is seen.
 */
package com.galmevo.linkon;

import android.content.Intent;
import android.os.Looper;

import com.galmevo.deviceslist.MainDevListActivity;
import com.galmevo.linkage.datas.LinkageManager;
import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.view.HorizontalWheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import testutil.Family;
import testutil.RfGateway;
import testutil.TabPage;
import testutil.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LinkonControlActivityTest {

	private DevInfo dev;
	private LinkonControlActivity panel;

	@Before
	public void openFromHomeRow() {
		Family.login();
		// the home tab, laid out, measures the height the device pages share
		Robolectric.buildActivity(MainDevListActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		dev = LinkageManager.getInstance().findDevBySn(900100000096L);
		// the home row opens LinkonTabActivity, whose first tab is the control page
		Intent it = new Intent().putExtra("handle", dev.handle);
		panel = TabPage.open(LinkonTabActivity.class, it, 0, LinkonControlActivity.class);
		ClibNative.calls.clear();
	}

	@Test
	public void fingerDraggingTheWheelTwoStepsSetsOneDegreeWarmer() {
		// the wheel, the grid's header, stands at 5.0°, its lowest (the model's scene holds no temperature);
		// a finger on the page drags it two steps to the left
		HorizontalWheelView wheel = Family.first(panel.getWindow().getDecorView(), HorizontalWheelView.class);
		// The drag covers two thirds of the wheel's width to the left, which is the two steps the
		// comment above describes.
		Views.drag(wheel, -2 * wheel.getWidth() / 3, 0);
		// The wheel keeps scrolling after the finger lifts. Twenty rounds of 100 ms of looper
		// time, about 2 s, each followed by computeScroll, let it come to rest and send its value.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			wheel.computeScroll();
		}
		ClibNative.Call call = RfGateway.lastCall("ClLinkonCtrl");
		assertNotNull(call);
		// The call must target this device's handle. The two values after it are the exact ones
		// the native call must get after the drag.
		assertEquals(dev.handle, call.args[0]);
		assertEquals((byte) 5, call.args[1]);
		assertEquals(60, call.args[2]);
	}
}
