/*
 * Tests the lock's notice settings in tab 3. The all-notices switch and then a tap on an item of
 * the second group each send ClHtlNoticeSet. The test checks the change toast, then opens the tab
 * again to see that the switch and the group's category were kept.
 */
package com.galmevo.rf.hutlon.ui;

import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.HtlNoticeParam;
import com.ixnezo.clib.Obj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testutil.AppStart;
import testutil.RfGateway;
import testutil.TabPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HutlonSettingActivityTest {

	@Test
	public void allNoticesSwitchTurnsTheLocksRemindersOn() {
		AppStart.service();
		Obj lock = RfGateway.slave(300100000049L);
		HutlonSettingActivity page = TabPage.ofSlave(lock, HutlonTabActivity.class, 3, HutlonSettingActivity.class);
		page.findViewById(R.id.checkbox_setting_notify_all).performClick();
		ClibNative.Call call = RfGateway.lastCall("ClHtlNoticeSet");
		assertEquals(lock.handle, call.args[0]);
		// Turning all notices on sends sbit_temp 17, which is 0x11.
		assertEquals(17, ((HtlNoticeParam) call.args[1]).sbit_temp);
		// the low battery alarm (type 3, the second group): notify
		ExpandableListView groups = (ExpandableListView) page.findViewById(R.id.setting_notify);
		groups.expandGroup(1);
		// The child at group 1, index 0 is turned into a flat list position, because
		// performItemClick works on flat positions.
		groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
		// 0x13 is the earlier 0x11 with bit 0x02 also set, so the tap adds one bit and keeps the
		// rest.
		assertEquals(0x13, ((HtlNoticeParam) RfGateway.lastCall("ClHtlNoticeSet").args[1]).sbit_temp);
		// The toast only appears after the service's answer has been handled.
		AppStart.settle();
		assertEquals(page.getString(R.string.notify_change_ok), ShadowToast.getTextOfLatestToast());

		HutlonSettingActivity again = TabPage.ofSlave(lock, HutlonTabActivity.class, 3, HutlonSettingActivity.class);
		// The reopened tab must read back the setting: the all switch checked and group 1 showing
		// the alarm category.
		assertTrue(((CheckBox) again.findViewById(R.id.checkbox_setting_notify_all)).isChecked());
		groups = (ExpandableListView) again.findViewById(R.id.setting_notify);
		TextView lowBattery = (TextView) groups.getExpandableListAdapter().getGroupView(1, false, null, groups).findViewById(R.id.setting_notify_category);
		assertEquals(page.getString(R.string.notify_alarm), lowBattery.getText().toString());
	}
}
