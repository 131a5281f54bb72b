package com.galmevo.airplug;

import android.content.Intent;

import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.VrtItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.AppStart;
import testutil.DeviceAccount;
import testutil.RfGateway;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoAddTimerActivityTest {

	@Test
	public void recordTimerIsAddedToTheCamera() {
		AppStart.service();
		int camera = DeviceAccount.login("900100000055").objs[0].handle;
		// the sub-device list's "timer manage" opens the camera's record timers
		VideoTimerListActivity timers = Robolectric.buildActivity(VideoTimerListActivity.class, new Intent().putExtra("handle", camera)).setup().get();
		timers.imgvBtn2.performClick();
		VideoAddTimerActivity add = Robolectric.buildActivity(VideoAddTimerActivity.class, shadowOf(timers).getNextStartedActivity()).setup().get();
		add.findViewById(R.id.btn_sceneedit_save).performClick();

		ClibNative.Call call = RfGateway.lastCall("ClVideoRecTimerAdd");
		assertEquals(camera, call.args[0]);
		assertEquals(30, ((VrtItem) call.args[1]).last);
	}
}
