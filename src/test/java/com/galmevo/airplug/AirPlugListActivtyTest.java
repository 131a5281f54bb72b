/*
 * Drives the old device list activity through two menus and checks where each leads. The first
 * test opens the "+" dialog, picks the plugged-in air plug entry and follows the started intent
 * into the scan page to read its first LAN device. The second finds the logged-in remote panel
 * among the expandable list's children, clicks its row and follows the match-TV entry to the key
 * panel. Each next page is built from the intent the previous one started, so every check depends
 * on the order: click, read the next started activity, build.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.utils.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testutil.AppStart;
import testutil.DeviceAccount;
import testutil.Family;
import testutil.Views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The old device list: "+" adds a plugged-in air plug from the LAN scan; a remote panel's menu opens its key panels. */
@RunWith(RobolectricTestRunner.class)
public class AirPlugListActivtyTest {

	@Test
	public void addPluggedAirListsTheLanDevices() {
		AppStart.service();
		Config.getInstance(RuntimeEnvironment.getApplication()).is_support_group = false; // the list shows its own title
		AirPlugListActivty list = Robolectric.buildActivity(AirPlugListActivty.class).setup().get();
		list.findViewById(R.id.img_custom_title_btn2).performClick();
		Views.tapRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), list.getString(R.string.add_pluged_air));
		// Idling the main looper lets the work queued by the dialog tap run before the same entry
		// is looked up again in the list's own window.
		shadowOf(Looper.getMainLooper()).idle();
		Views.tapRow(list.getWindow().getDecorView(), list.getString(R.string.add_pluged_air));
		// The flag goes back to true before the assertions, so a failing assertion below cannot
		// leave the Config instance holding false.
		Config.getInstance(RuntimeEnvironment.getApplication()).is_support_group = true;
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(AirPlugScanActivity.class.getName(), next.getComponent().getClassName());
		AirPlugScanActivity scan = Robolectric.buildActivity(AirPlugScanActivity.class, next).setup().get();
		// The scan list's first item is the device serial written in groups of four digits.
		assertEquals("9001 0000 0016", Family.first(scan.findViewById(R.id.LinearLayout_main_page_content), ListView.class).getAdapter().getItem(0));
	}

	@Test
	public void remotePanelMenuOpensItsTvKeys() {
		DevInfo panel = DeviceAccount.login("900100000152");
		AirPlugListActivty list = Robolectric.buildActivity(AirPlugListActivty.class).setup().get();
		ExpandableListView rows = (ExpandableListView) list.findViewById(R.id.ExpandableListView_page_equipment_list);
		ExpandableListAdapter a = rows.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++) {
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				// Children are UserInfo entries. Those without a master device give null and are
				// skipped, and the match is made by serial number rather than by handle. Every
				// matching child is clicked, so the latest dialog belongs to the last match.
				DevInfo dev = ((UserInfo) a.getChild(g, c)).getMasterDeviceInfo();
				if (dev != null && dev.sn == panel.sn) {
					a.getChildView(g, c, false, null, rows).findViewById(R.id.rel_list_defualt).performClick();
				}
			}
		}
		Views.tapRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), list.getString(R.string.airplug_rc_match_tv));
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(WuKongLanRcPanelActivity.class.getName(), next.getComponent().getClassName());
		WuKongLanRcPanelActivity page = Robolectric.buildActivity(WuKongLanRcPanelActivity.class, next).setup().get();
		// The first cell of the key panel's grid is expected to be the Mute key.
		assertEquals("Mute", Family.first(page.findViewById(R.id.LinearLayout_main_page_content), GridView.class).getAdapter().getItem(0));
	}
}
