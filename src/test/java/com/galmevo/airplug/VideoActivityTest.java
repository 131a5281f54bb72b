/*
 * Tests the camera's video page opened four ways: straight from a device handle, from a device
 * account's camera list, from the family device list, and for a phone user who has two cameras.
 * open() logs the camera in, keeps its DevInfo in the camera field and builds the page with the
 * device handle before settling. The assertions compare the slave handle camera.objs[0].handle
 * with the first argument of the last video call RfGateway logged. Controls are looked up only
 * after a touch on the picture, which shows them. defaultBuild() sets is_support_linkage to true
 * before every test, whatever an earlier test left in Config.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.deviceslist.MainDevListActivity;
import com.galmevo.linkage.label.DevLabelItem;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import testutil.AppStart;
import testutil.DeviceAccount;
import testutil.Family;
import testutil.PhoneUser;
import testutil.RfGateway;
import testutil.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

	/**
	 * Set by open() and by the switch test; the tests that use it read objs[0] as the camera slave
	 * whose handle the video calls receive.
	 */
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
		// The page is given the device handle but must start the stream on its slave's handle.
		assertEquals(camera.objs[0].handle, RfGateway.lastCall("ClVideoStart").args[0]);
		// The frame view is the first ImageView inside the content layout, found by type rather
		// than by id.
		ImageView frame = Family.first(page.findViewById(R.id.LinearLayout_page_video_camera_content), ImageView.class);
		assertNotNull(frame.getDrawable());
	}

	@Test
	public void holdingLeftRollsTheCameraLeft() {
		VideoActivity page = open();
		// A tap at (1, 1) is a press then a release, so one gesture must log both the roll start,
		// with 1 as its second argument, and the roll stop.
		Views.tap(page.findViewById(R.id.RelativeLayout_page_video_cloud_left), 1, 1);
		ClibNative.Call roll = RfGateway.lastCall("ClVideoPtzRollStart");
		assertEquals(camera.objs[0].handle, roll.args[0]);
		assertEquals(1, roll.args[1]);
		assertNotNull(RfGateway.lastCall("ClVideoPtzRollStop"));
	}

	/** The quality row opens its panel within the window; the quality picked is the camera's current one, which the page shows, also when opened again. */
	@Test
	public void pickedQualityIsShownAsTheCurrentOneAlsoAfterReopening() {
		VideoActivity page = open();
		Views.touch(page.findViewById(R.id.LinearLayout_page_video_camera_content)); // the picture's tap shows the controls
		Views.touch(page.findViewById(R.id.LinearLayout_page_video_quality));
		View panel = page.findViewById(R.id.LinearLayout_video_camera_quality_panel);
		int[] at = new int[2];
		panel.getLocationOnScreen(at);
		Rect seen = new Rect(at[0], at[1], at[0] + panel.getWidth(), at[1] + panel.getHeight());
		// The panel's screen rect must be non-empty and lie inside the root's bounds. For a
		// 480×800 root, a 480×200 panel at (0, 600) gives Rect(0, 600, 480, 800), which passes. A
		// panel of height 0 fails as empty. The rect's text is the failure message.
		assertTrue(seen.toString(), !seen.isEmpty() && new Rect(0, 0, panel.getRootView().getWidth(), panel.getRootView().getHeight()).contains(seen));
		Views.touch(page.findViewById(R.id.Button_page_video_quality_hd));
		AppStart.settle(); // the page reads the camera's state each second
		assertEquals(page.getString(R.string.video_quality_mjpeg_hd), ((TextView) page.findViewById(R.id.TextView_page_video_current_quality)).getText().toString());
		// Rebuilding from the same intent checks that the quality shown comes from the camera's
		// state, not from the first page's views.
		VideoActivity again = Robolectric.buildActivity(VideoActivity.class, page.getIntent()).setup().get();
		AppStart.settle();
		assertEquals(page.getString(R.string.video_quality_mjpeg_hd), ((TextView) again.findViewById(R.id.TextView_page_video_current_quality)).getText().toString());
	}

	/** A camera logged in by its device account opens on its camera list, which opens the camera's video with the camera's handle. */
	@Test
	public void cameraListOpensTheCameraThatRolls() {
		Intent bridge = DeviceAccount.loginOnPage("900100000003", "123456");
		DevInfo camera = CLib.DevLookup(900100000003L); // in the library's list only, as the page put it there
		CameraListActivity list = Robolectric.buildActivity(CameraListActivity.class, DeviceAccount.throughBridge(bridge)).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the list opens its first camera
		// The video page is built from the intent the list started, so that intent alone must lead
		// the page to the camera's slave.
		VideoActivity page = Robolectric.buildActivity(VideoActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		AppStart.settle();
		// Here camera is the local found with CLib.DevLookup, which hides the field of the same
		// name.
		int slave = camera.objs[0].handle;
		assertEquals(slave, RfGateway.lastCall("ClVideoStart").args[0]);
		Views.tap(page.findViewById(R.id.RelativeLayout_page_video_cloud_left), 1, 1);
		assertEquals(slave, RfGateway.lastCall("ClVideoPtzRollStart").args[0]);
	}

	/** A camera with a learned appliance, opened from the family's device list, shows "Devices", whose touch lists the appliance. */
	@Test
	public void devicesListsTheLearnedAppliance() {
		Family.login("13900000000", 2); // "Old home" holds the porch camera
		MainDevListActivity home = Robolectric.buildActivity(MainDevListActivity.class).setup().get();
		AppStart.settle();
		ExpandableListView rows = (ExpandableListView) home.findViewById(R.id.slv_main_dev_list);
		ExpandableListAdapter a = rows.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++) {
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				// Every child whose sn equals the porch camera's is clicked; the page is then
				// built from the next start the home recorded.
				if (((DevLabelItem) a.getChild(g, c)).sn == 900100000055L) {
					rows.expandGroup(g);
					rows.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
					// expandGroup runs first so the child has a flat list position; the flat
					// position comes from the packed group and child indexes.
					rows.performItemClick(null, rows.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
				}
			}
		}
		VideoActivity page = Robolectric.buildActivity(VideoActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		AppStart.settle();
		Views.touch(page.findViewById(R.id.LinearLayout_page_video_camera_content));
		View devices = page.findViewById(R.id.LinearLayout_page_video_eqcontrol);
		// The Devices control must show after the picture's touch for this camera, which has a
		// learned appliance.
		assertTrue(devices.isShown());
		Views.touch(devices);
		View appliances = page.findViewById(R.id.list_eq_control);
		assertTrue(appliances.isShown());
		assertNotNull(Views.withText(appliances, "Hall TV"));
		Family.logout();
	}

	@Before
	public void defaultBuild() {
		Config.getInstance(RuntimeEnvironment.getApplication()).is_support_linkage = true; // as PhoneUser.login found it
	}

	/** A phone user's porch camera: "Switch camera" shows the stream of the user's other camera, the home gateway, a 007 camera. */
	@Test
	public void switchCameraShowsTheOtherCamera() {
		PhoneUser.login("13900000000");
		// The gateway is looked up only for its slave handle, on which the switch must start the
		// stream.
		DevInfo gateway = CLib.DevLookup(900100000000L);
		camera = CLib.DevLookup(900100000055L);
		VideoActivity page = Robolectric.buildActivity(VideoActivity.class, new Intent().putExtra("handle", camera.handle)).setup().get();
		AppStart.settle();
		Views.touch(page.findViewById(R.id.LinearLayout_page_video_camera_content));
		// Settling after the switch touch lets the page start the other stream before the last
		// ClVideoStart call is read.
		Views.touch(page.findViewById(R.id.LinearLayout_page_video_switch));
		AppStart.settle();
		assertEquals(gateway.objs[0].handle, RfGateway.lastCall("ClVideoStart").args[0]);
	}
}
