/*
 * Checks that the air plug tab page's history tab lists the plug's records. It starts the service,
 * logs the device in and opens tab index 3. It then counts the child rows across every group of
 * the expandable list and reads the text of the first row.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.ixnezo.clib.DevInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.AppStart;
import testutil.DeviceAccount;
import testutil.TabPage;
import testutil.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class AirPlugHistoryActivityTest {

	@Test
	public void historyTabShowsTheRecordsOfThePlug() {
		AppStart.service();
		DevInfo dev = DeviceAccount.login("900100000018");
		AirPlugHistoryActivity page = TabPage.open(AirPlugTabActivity.class, new Intent().putExtra("handle", dev.handle), 3, AirPlugHistoryActivity.class); // after control, electricity and settings
		AppStart.settle();

		ExpandableListView list = (ExpandableListView) page.findViewById(R.id.hr_list);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		// Rows are summed over all groups, so the total of 3 holds however the records are split
		// into groups.
		int rows = 0;
		for (int g = 0; g < a.getGroupCount(); g++) {
			rows += a.getChildrenCount(g);
		}
		assertEquals(3, rows);
		// the newest record comes first: the phone's control of the plug
		String text = page.getString(R.string.airplug_alarm_client_phone);
		// The expected text is the record time, formatted by the page's own getItemTime, then a
		// space, then the phone-control string.
		assertNotNull(Views.withText(a.getChildView(0, 0, false, null, list), page.getItemTime(1480007200) + " " + text));
	}
}
