package com.galmevo.airplug;

import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.AppStart;
import testutil.Family;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B7: the plain device list follows the family when told the list changed (UpdateDevListReceiver). */
@RunWith(RobolectricTestRunner.class)
public class WujiaListActivityTest {

	private static int rows(ExpandableListView list) {
		ExpandableListAdapter a = list.getExpandableListAdapter();
		int n = 0;
		for (int g = 0; g < a.getGroupCount(); g++) {
			n += a.getChildrenCount(g);
		}
		return n;
	}

	@After
	public void logout() {
		AppStart.logout(Family.USER);
	}

	@Test
	public void listUpdatesOnTheBroadcast() {
		AppStart.service();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WujiaListActivity.class).putExtra("handle", 0);
		WujiaListActivity page = Robolectric.buildActivity(WujiaListActivity.class, intent).setup().get();
		ExpandableListView list = (ExpandableListView) page.findViewById(R.id.ExpandableListView_page_equipment_list);
		int lanOnly = rows(list); // the devices the LAN probe found
		Family.login();
		page.sendBroadcast(new Intent("broadcast_intent_action_update_dev_list"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(rows(list) > lanOnly); // and now the family's devices
	}
}
