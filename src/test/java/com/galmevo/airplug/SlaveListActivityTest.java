/*
 * Drives the sub-device page through Robolectric: each test logs in on a device page, starts the
 * main page from the resulting bridge intent, taps the "my device" row and builds the sub-device
 * list from the intent that the tap started. The tests then open, unbind, bind or rename the first
 * sub-device of the first group. choose performs the long-press menu flow and returns the row's
 * state text. RfGateway records the native gateway calls, so tests can check the arguments that
 * the page sent.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testutil.AppStart;
import testutil.DeviceAccount;
import testutil.Family;
import testutil.MenuRow;
import testutil.RfGateway;
import testutil.Views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SlaveListActivityTest {

	@Test
	public void dashboardListsTheSubDevicesAndOpensOne() {
		// The bridge intent carries the logged-in "handle" extra, which the list page must later
		// pass to the database scan.
		Intent bridge = DeviceAccount.loginOnPage("900100000000", "123456");
		MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class, DeviceAccount.throughBridge(bridge)).setup().get();
		MenuRow.tap(main, R.string.my_device);
		// The list page is built from whatever intent the main page started for the row tap, so
		// its extras reach the page unchanged.
		SlaveListActivity page = Robolectric.buildActivity(SlaveListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// The scan's first argument must be the bridge's handle; a missing extra would read as 0
		// on both sides.
		assertEquals(bridge.getIntExtra("handle", 0), RfGateway.lastCall("ClUserScanDbRfEquipment").args[0]);

		ExpandableListView list = (ExpandableListView) page.findViewById(R.id.ExpandableListView_page_equipment_list);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		// A null convertView makes the adapter inflate a fresh row for group 0, child 0, which is
		// the first sub-device.
		View row = a.getChildView(0, 0, false, null, list);
		assertEquals("Home gateway", ((TextView) row.findViewById(R.id.txt_list_defualt_desp1)).getText().toString());
		row.findViewById(R.id.rel_list_defualt).performClick();
		Intent it = shadowOf(page).getNextStartedActivity();
		assertEquals(DevInfoActivity.class.getName(), it.getComponent().getClassName());
		// The click passes the sub-device's serial as a long "slave_sn" extra, with 0 if it is
		// absent.
		assertEquals(100100000001L, it.getLongExtra("slave_sn", 0));
	}

	/** Long-presses the first sub-device and picks item in its menu; returns the row's state text after the gateway answered. */
	private static String choose(SlaveListActivity page, String item) {
		// The first sub-device's row is built fresh, and a long press on its clickable layout
		// opens the action menu as an overlay.
		ExpandableListView list = (ExpandableListView) page.findViewById(R.id.ExpandableListView_page_equipment_list);
		list.getExpandableListAdapter().getChildView(0, 0, false, null, list).findViewById(R.id.rel_list_defualt).performLongClick();
		ListView items = Family.first(Views.overlay(page), ListView.class);
		// Every menu entry whose text equals item is clicked, so an item that is not in the menu
		// leaves the page untouched.
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (item.equals(items.getAdapter().getItem(i).toString())) {
				items.performItemClick(null, i, i);
			}
		}
		EditText pwd = Family.first(Views.overlay(page), EditText.class); // the bind dialog asks for the password
		// Only the bind action shows a password field; for unbind this is null and no dialog is
		// confirmed.
		if (pwd != null) {
			pwd.setText("123456");
			Views.withText(Views.overlay(page), page.getString(R.string.common_ok)).performClick();
		}
		// Settling lets the gateway's answer reach the page before the row is read.
		AppStart.settle();
		// The row is fetched again because the adapter builds a new view on each call, and the
		// earlier view keeps the old text.
		View row = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
		return ((TextView) row.findViewById(R.id.txt_list_defualt_state)).getText().toString();
	}

	@Test
	public void subDeviceIsUnboundAndBoundAgainFromItsMenu() {
		Intent bridge = DeviceAccount.loginOnPage("900100000000", "123456");
		MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class, DeviceAccount.throughBridge(bridge)).setup().get();
		MenuRow.tap(main, R.string.my_device);
		SlaveListActivity page = Robolectric.buildActivity(SlaveListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// The order matters: the device must be unbound first so that the menu then offers bind,
		// which asks for the password.
		assertEquals(page.getString(R.string.sys_dev_unbind), choose(page, page.getString(R.string.sys_dev_action_unbind)));
		assertEquals(page.getString(R.string.sys_dev_bind_online), choose(page, page.getString(R.string.sys_dev_action_bind)));
		// The bind call's second argument is the password that choose typed into the dialog.
		assertEquals("123456", RfGateway.lastCall("ClSlaveBind").args[1]);
	}

	/** A sub-device renamed from its menu shows its new name, also on the page opened again. */
	@Test
	public void subDeviceRenamedFromItsMenuKeepsTheName() {
		Intent bridge = DeviceAccount.loginOnPage("900100000000", "123456");
		MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class, DeviceAccount.throughBridge(bridge)).setup().get();
		MenuRow.tap(main, R.string.my_device);
		Intent it = shadowOf(main).getNextStartedActivity();
		SlaveListActivity page = Robolectric.buildActivity(SlaveListActivity.class, it).setup().get();
		choose(page, page.getString(R.string.sys_dev_mod_name)); // the name dialog takes "123456"
		assertEquals(page.getString(R.string.slave_change_name_ok), ShadowToast.getTextOfLatestToast());
		// A second page built from the same intent must still show the new name, so the rename has
		// to outlive the first page.
		SlaveListActivity again = Robolectric.buildActivity(SlaveListActivity.class, it).setup().get();
		ExpandableListView list = (ExpandableListView) again.findViewById(R.id.ExpandableListView_page_equipment_list);
		View row = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
		assertEquals("123456", ((TextView) row.findViewById(R.id.txt_list_defualt_desp1)).getText().toString());
	}
}
