/*
 * Tests the recording playback page of a camera, opened once with a device handle and once from
 * the long-press menu of the device account's camera list. Both tests check that the last
 * ClVtapStart call RfGateway logged names the camera's slave, camera.objs[0].handle, and that the
 * page's cameraView holds a drawable after settling.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixnezo.clib.CLib;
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
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoTFActivityTest {

	@Test
	public void playbackStartsAtTheLastRecording() {
		AppStart.service();
		DevInfo camera = DeviceAccount.login("900100000055");
		// Only the device handle is passed; the page itself must reach the slave that the playback
		// call names.
		VideoTFActivity page = Robolectric.buildActivity(VideoTFActivity.class, new Intent().putExtra("handle", camera.handle)).setup().get();
		AppStart.settle();

		assertEquals(camera.objs[0].handle, RfGateway.lastCall("ClVtapStart").args[0]);
		ImageView frame = page.cameraView;
		assertNotNull(frame.getDrawable());
	}

	/** On the camera list of a camera logged in by its device account, the camera's menu plays its recordings back. */
	@Test
	public void cameraListPlaysTheCameraBack() {
		Intent bridge = DeviceAccount.loginOnPage("900100000003", "123456");
		DevInfo camera = CLib.DevLookup(900100000003L); // in the library's list only, as the page put it there
		CameraListActivity list = Robolectric.buildActivity(CameraListActivity.class, DeviceAccount.throughBridge(bridge)).setup().get();
		ExpandableListView cameras = (ExpandableListView) list.findViewById(R.id.ExpandableListView_page_camera_list);
		// getChildView with a null convertView builds the first group's first child, and its
		// rel_list_defualt row takes the long press that opens the menu.
		cameras.getExpandableListAdapter().getChildView(0, 0, false, null, cameras).findViewById(R.id.rel_list_defualt).performLongClick();
		ListView items = Family.first(Views.overlay(list), ListView.class);
		// The menu item at index 5 must be watch_video before it is clicked, so a change in the
		// menu's order fails here rather than opening another page.
		assertEquals(list.getString(R.string.watch_video), items.getAdapter().getItem(5).toString());
		items.performItemClick(null, 5, 5);
		VideoTFActivity page = Robolectric.buildActivity(VideoTFActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		AppStart.settle();

		assertEquals(camera.objs[0].handle, RfGateway.lastCall("ClVtapStart").args[0]);
		assertNotNull(page.cameraView.getDrawable());
	}
}
