package com.galmevo.airplug;

import android.content.Intent;
import android.widget.ImageView;

import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.DevInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.AppStart;
import testutil.DeviceAccount;
import testutil.Family;
import testutil.RfGateway;
import testutil.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

	private DevInfo camera;

	/** Logs the camera in and opens its video page with the device handle, as its home row does. */
	private VideoActivity open() {
		AppStart.service();
		camera = DeviceAccount.login("900100000055");
		VideoActivity page = Robolectric.buildActivity(VideoActivity.class, new Intent().putExtra("handle", camera.handle)).setup().get();
		AppStart.settle();
		return page;
	}

	@Test
	public void cameraShowsTheFramesOfItsStream() {
		VideoActivity page = open();
		assertEquals(camera.objs[0].handle, RfGateway.lastCall("ClVideoStart").args[0]);
		ImageView frame = Family.first(page.findViewById(R.id.LinearLayout_page_video_camera_content), ImageView.class);
		assertNotNull(frame.getDrawable());
	}

	@Test
	public void holdingLeftRollsTheCameraLeft() {
		VideoActivity page = open();
		Views.tap(page.findViewById(R.id.RelativeLayout_page_video_cloud_left), 1, 1);
		ClibNative.Call roll = RfGateway.lastCall("ClVideoPtzRollStart");
		assertEquals(camera.objs[0].handle, roll.args[0]);
		assertEquals(1, roll.args[1]);
		assertNotNull(RfGateway.lastCall("ClVideoPtzRollStop"));
	}
}
