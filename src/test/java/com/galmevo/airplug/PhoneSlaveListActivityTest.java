/*
 * Robolectric tests for the phone user's device list, reached through the legacy device-account
 * login. open() first builds the device login page with username and password extras. It then
 * builds the list from the intent that login starts, passed through DeviceAccount.throughBridge.
 * row() finds one device's row in the list's first group by its sn. The test renames the remote
 * panel through that row's slide "edit" menu, reopens the list, and checks that the panel its row
 * opens carries the new name as its title.
 */
package com.galmevo.airplug;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.ixnezo.clib.DevInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testutil.AppStart;
import testutil.DeviceAccount;
import testutil.Family;
import testutil.PhoneUser;
import testutil.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The phone user's device list (legacy device-account route): its rows' actions. */
@RunWith(RobolectricTestRunner.class)
public class PhoneSlaveListActivityTest {

	/**
	 * Serial number of the remote panel that row() looks up in both list openings.
	 */
	private static final long REMOTE_PANEL = 900100000152L;

	/** The list as the device login opens it for the logged-in phone user. */
	private static PhoneSlaveListActivity open() {
		// The filled-in extras let the login page's setup() complete a login without typing, so
		// its next started activity is the list route.
		Intent filled = new Intent().putExtra("username", "13900000000").putExtra("password", "123456");
		DeviceLoginActivity login = Robolectric.buildActivity(DeviceLoginActivity.class, filled).setup().get();
		return Robolectric.buildActivity(PhoneSlaveListActivity.class,
				DeviceAccount.throughBridge(shadowOf(login).getNextStartedActivity())).setup().get();
	}

	/** The row of the device with this sn, as the list lays it out. */
	private static View row(PhoneSlaveListActivity list, long sn) {
		ExpandableListView rows = (ExpandableListView) list.findViewById(R.id.ExpandableListView_page_equipment_list);
		ExpandableListAdapter a = rows.getExpandableListAdapter();
		// Only group 0 is searched; if no child has this sn the method returns null and the
		// caller's findViewById throws.
		for (int c = 0; c < a.getChildrenCount(0); c++) {
			if (((DevInfo) a.getChild(0, c)).sn == sn) {
				// A fresh child view with no convertView, so clicks on it reach the listeners the
				// adapter sets on the row it builds.
				return a.getChildView(0, c, false, null, rows);
			}
		}
		return null;
	}

	/** The remote panel's (152/1) swipe "edit" → "rename" names its TV / set-top box remote; the panel
	 * that its row opens, from the list opened again, has the new name as its title. */
	@Test
	public void renamedRemotePanelShowsTheNewNameOnItsPanel() {
		PhoneUser.login("13900000000");
		PhoneSlaveListActivity list = open();
		row(list, REMOTE_PANEL).findViewById(R.id.slide_img3_container).performClick(); // its first slide cell: "edit"
		Views.tapRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), list.getString(R.string.v3_list_long_rename2));
		Dialog rename = ShadowDialog.getLatestDialog();
		Family.first(rename.getWindow().getDecorView(), EditText.class).setText("Den TV");
		assertTrue(Family.clickText(rename.getWindow().getDecorView(), list.getString(R.string.common_ok)));
		// Runs pending work so the rename has taken effect before the list is built again.
		AppStart.settle();
		// A new list instance, so the name must come from stored device data rather than the old
		// rows.
		list = open();
		row(list, REMOTE_PANEL).findViewById(R.id.rel_list_defualt).performClick();
		STBPanelActivity panel = Robolectric.buildActivity(STBPanelActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals("Den TV", panel.getTitleString());
	}
}
