/*
 * Checks that the camera list, opened through a device-account login of one camera, lets the
 * camera's context menu unbind that camera.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.DeviceAccount;
import testutil.Family;
import testutil.RfGateway;
import testutil.Views;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CameraListActivityTest {

	/** On the camera list of a camera logged in by its device account, the camera's menu unbinds the camera. */
	@Test
	public void cameraMenuUnbindsTheCamera() {
		Intent bridge = DeviceAccount.loginOnPage("900100000003", "123456");
		DevInfo camera = CLib.DevLookup(900100000003L); // in the library's list only, as the page put it there
		CameraListActivity list = Robolectric.buildActivity(CameraListActivity.class, DeviceAccount.throughBridge(bridge)).setup().get();
		ExpandableListView cameras = (ExpandableListView) list.findViewById(R.id.ExpandableListView_page_camera_list);
		// A long click on the first child row opens the menu as an overlay; the loop below finds
		// the unbind item by its text rather than its position.
		cameras.getExpandableListAdapter().getChildView(0, 0, false, null, cameras).findViewById(R.id.rel_list_defualt).performLongClick();
		ListView items = Family.first(Views.overlay(list), ListView.class);
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (list.getString(R.string.sys_dev_action_unbind).equals(items.getAdapter().getItem(i).toString())) {
				items.performItemClick(null, i, i);
			}
		}
		// The unbind call must carry the handle of objs[0] of the camera looked up before the list
		// page was built.
		assertEquals(camera.objs[0].handle, RfGateway.lastCall("ClSlaveUnbind").args[0]);
	}
}
