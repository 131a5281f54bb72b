/*
 * Tests the home gateway's area pages. newArea logs the gateway in, opens the area list with its
 * handle, taps "+" to build the edit page from the started intent, types a name and saves. Rename
 * and delete go through a row's long-press menu. Results are checked three ways: the toast,
 * whether the edit page finishes, and the areas CLib.DevLookup reports for the handle, where a new
 * area is expected last.
 */
package com.galmevo.airplug;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.ixnezo.clib.Area;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.ClibNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testutil.AppStart;
import testutil.DeviceAccount;
import testutil.Family;
import testutil.RfGateway;
import testutil.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AreaEditActivityTest {

	/**
	 * The handle from the login bridge, passed to the area pages and to DevLookup.
	 */
	private int handle;

	/** Logs the home gateway in, opens its areas as the dashboard does and taps "+"; returns the area page. */
	private AreaEditActivity newArea(String name) {
		// Only the bridge intent's handle is used; no page is started from that intent.
		handle = DeviceAccount.loginOnPage("900100000000", "123456").getIntExtra("handle", 0);
		AreaActivity areas = Robolectric.buildActivity(AreaActivity.class, new Intent().putExtra("handle", handle)).setup().get();
		areas.imgvBtn2.performClick();
		AreaEditActivity edit = Robolectric.buildActivity(AreaEditActivity.class, shadowOf(areas).getNextStartedActivity()).setup().get();
		((EditText) edit.findViewById(R.id.edit_areaedit_name)).setText(name);
		edit.findViewById(R.id.btn_areaedit_save).performClick();
		AppStart.settle();
		return edit;
	}

	@Test
	public void namedAreaIsAddedToTheGateway() {
		AreaEditActivity edit = newArea("Kitchen");
		assertEquals(edit.getString(R.string.common_success), ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());
		Area[] areas = CLib.DevLookup(handle).areas;
		// New areas are appended, so the last entry holds the one just saved.
		assertEquals("Kitchen", areas[areas.length - 1].area_name);
	}

	@Test
	public void addedAreaIsRenamed() {
		newArea("Kitchen");
		AreaActivity areas = Robolectric.buildActivity(AreaActivity.class, new Intent().putExtra("handle", handle)).setup().get();
		ListView list = (ListView) areas.findViewById(R.id.list);
		// The last row is the area just added; a long press on it opens its menu as an overlay.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.rel_list_defualt).performLongClick();
		Family.first(Views.overlay(areas), ListView.class).performItemClick(null, 0, 0); // its first item, "edit"
		AreaEditActivity edit = Robolectric.buildActivity(AreaEditActivity.class, shadowOf(areas).getNextStartedActivity()).setup().get();
		((EditText) edit.findViewById(R.id.edit_areaedit_name)).setText("Pantry");
		edit.findViewById(R.id.btn_areaedit_save).performClick();
		AppStart.settle();

		assertEquals(edit.getString(R.string.common_success), ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());
		Area[] all = CLib.DevLookup(handle).areas;
		assertEquals("Pantry", all[all.length - 1].area_name);
	}

	@Test
	public void areaWithoutNameIsRefused() {
		// The last add call before the test is kept, so the identity check afterwards shows that
		// no new add was sent.
		ClibNative.Call before = RfGateway.lastCall("ClUDISpecialAreaAdd");
		// A name made of one space counts as empty.
		AreaEditActivity edit = newArea(" ");
		assertEquals(edit.getString(R.string.area_null_name), ShadowToast.getTextOfLatestToast());
		assertSame(before, RfGateway.lastCall("ClUDISpecialAreaAdd"));
	}

	@Test
	public void addedAreaIsDeleted() {
		newArea("Attic");
		AreaActivity areas = Robolectric.buildActivity(AreaActivity.class, new Intent().putExtra("handle", handle)).setup().get();
		ListView list = (ListView) areas.findViewById(R.id.list);
		int count = list.getAdapter().getCount();
		list.getAdapter().getView(count - 1, null, list).findViewById(R.id.rel_list_defualt).performLongClick();
		Family.first(Views.overlay(areas), ListView.class).performItemClick(null, 1, 1); // its second item, "delete"
		AppStart.settle();
		assertEquals(areas.getString(R.string.common_success), ShadowToast.getTextOfLatestToast());
		// The open list drops the row without being rebuilt, and a freshly built list must no
		// longer hold the name.
		assertEquals(count - 1, list.getAdapter().getCount());
		AreaActivity again = Robolectric.buildActivity(AreaActivity.class, new Intent().putExtra("handle", handle)).setup().get();
		ListView rows = (ListView) again.findViewById(R.id.list);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			assertFalse("Attic".equals(((Area) rows.getAdapter().getItem(i)).area_name));
		}
	}

	/** A picture picked in the gallery for a new area's icon goes on to the crop, as a camera photo does. */
	@Test
	public void galleryPictureGoesToTheCrop() {
		handle = DeviceAccount.loginOnPage("900100000000", "123456").getIntExtra("handle", 0);
		AreaActivity areas = Robolectric.buildActivity(AreaActivity.class, new Intent().putExtra("handle", handle)).setup().get();
		areas.imgvBtn2.performClick();
		AreaEditActivity edit = Robolectric.buildActivity(AreaEditActivity.class, shadowOf(areas).getNextStartedActivity()).setup().get();
		edit.findViewById(R.id.rel_areaedit_icon).performClick();
		Family.first(Views.overlay(edit), ListView.class).performItemClick(null, 1, 1); // its second item, "choose photo"
		Uri picture = Uri.parse("content://media/external/images/media/1");
		// The gallery result is fed back as the answer to the picker intent, with the picture's
		// URI as its data.
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picture));
		Intent crop = shadowOf(edit).getNextStartedActivity();
		// The crop intent keeps the picked picture's URI as its data.
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picture, crop.getData());
	}
}
