package com.galmevo.airplug;

import android.content.Intent;
import android.widget.ImageView;

import com.ixnezo.clib.DevInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.AppStart;
import testutil.DeviceAccount;
import testutil.RfGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class VideoTFActivityTest {

	@Test
	public void playbackStartsAtTheLastRecording() {
		AppStart.service();
		DevInfo camera = DeviceAccount.login("900100000055");
		VideoTFActivity page = Robolectric.buildActivity(VideoTFActivity.class, new Intent().putExtra("handle", camera.handle)).setup().get();
		AppStart.settle();

		assertEquals(camera.objs[0].handle, RfGateway.lastCall("ClVtapStart").args[0]);
		ImageView frame = page.cameraView;
		assertNotNull(frame.getDrawable());
	}
}
