package com.galmevo.airplug;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.DeviceAccount;
import testutil.MenuRow;
import testutil.RfGateway;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SlaveListActivityTest {

	@Test
	public void dashboardListsTheSubDevicesAndOpensOne() {
		Intent bridge = DeviceAccount.loginOnPage("900100000000", "123456");
		MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class, DeviceAccount.throughBridge(bridge)).setup().get();
		MenuRow.tap(main, R.string.my_device);
		SlaveListActivity page = Robolectric.buildActivity(SlaveListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals(bridge.getIntExtra("handle", 0), RfGateway.lastCall("ClUserScanDbRfEquipment").args[0]);

		ExpandableListView list = (ExpandableListView) page.findViewById(R.id.ExpandableListView_page_equipment_list);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		View row = a.getChildView(0, 0, false, null, list);
		assertEquals("Home gateway", ((TextView) row.findViewById(R.id.txt_list_defualt_desp1)).getText().toString());
		row.findViewById(R.id.rel_list_defualt).performClick();
		Intent it = shadowOf(page).getNextStartedActivity();
		assertEquals(DevInfoActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(100100000001L, it.getLongExtra("slave_sn", 0));
	}
}
