/*
 * Opens the device list of the label with id -2, as the label tab would, and works its rows. One
 * test clicks the thermostat's group header, checks that it opens VRVCtrlActivity for that single
 * handle, and sends a temperature from that panel. The other closes and reopens a radiator valve
 * from its row and expects a heating manual temperature.
 */
package com.galmevo.linkage.label;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgLabelExport;
import com.galmevo.thermost.VRVCtrlActivity;
import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HeatingValveStat;
import com.ixnezo.clib.HeatingValveTemp;
import com.ixnezo.devtype.ThermostDev;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.AppStart;
import testutil.Family;
import testutil.RfGateway;
import testutil.Views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LabelDevListActivityTest {

	@Test
	public void typeHeaderOpensGroupControlThatDrivesTheThermostat() {
		Family.login("13700000000", 3);
		DevInfo vrv = LinkageManager.getInstance().findDevBySn(900100000098L);
		LnkgLabelExport label = LabelHelper.getInstance().getCurCommunityLabelById((short) -2);
		// Precondition: the VRV must belong to the label, or its group would not be listed.
		assertTrue(label.devMembers.contains(vrv.sn));
		// as LabelTabListActivity.onChildClick opens a label
		Intent it = new Intent().putExtra("model", 0).putExtra("label_id", label.id)
				.putExtra("label_name", label.name).putExtra("title", label.name);
		LabelDevListActivity list = Robolectric.buildActivity(LabelDevListActivity.class, it).setup().get();
		// Keeps the last group whose device is a ThermostDev; if none matches, group stays -1 and
		// the click below has no valid position.
		int group = -1;
		for (int i = 0; i < list.mGroupList.size(); i++) {
			if (list.mGroupList.get(i).wuDev instanceof ThermostDev) {
				group = i;
			}
		}
		ExpandableListView lv = list.mSwipeListView;
		// A group index must go through a packed position to a flat list position before
		// performItemClick can use it.
		lv.performItemClick(null, lv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(VRVCtrlActivity.class.getName(), next.getComponent().getClassName());
		// The header passes only the VRV's handle to the panel.
		assertArrayEquals(new int[] {vrv.handle}, next.getIntArrayExtra("handles"));

		VRVCtrlActivity panel = Robolectric.buildActivity(VRVCtrlActivity.class, next).setup().get();
		// Cleared after the panel's setup so that the found call is the temperature change and not
		// the panel's startup.
		ClibNative.calls.clear();
		// what the temperature wheel reports when the user lets go at 20°
		panel.onTempValueChanged(20, true);
		shadowOf(Looper.getMainLooper()).idle();
		ClibNative.Call call = RfGateway.lastCall("ClKxmTherCtrl");
		assertNotNull(call);
		assertEquals(vrv.handle, call.args[0]);
		assertEquals((byte) 3, call.args[1]);
		// The call carries 3 at index 1 and the temperature, 20, at index 2.
		assertEquals((byte) 20, call.args[2]);
	}

	/** Taps the button showing text on the radiator valve's row of the list. */
	private static void tapOnRadiator(LabelDevListActivity list, String text) {
		ExpandableListView lv = list.mSwipeListView;
		ExpandableListAdapter rows = lv.getExpandableListAdapter();
		for (int g = 0; g < rows.getGroupCount(); g++) {
			for (int c = 0; c < rows.getChildrenCount(g); c++) {
				if (((DevLabelItem) rows.getChild(g, c)).sn == 300100000053L) {
					((View) Views.withText(rows.getChildView(g, c, false, null, lv), text).getParent()).performClick();
				}
			}
		}
	}

	/** The radiator valve closed from its row and opened again heats again. */
	@Test
	public void radiatorClosedAndOpenedFromItsRowHeatsAgain() {
		Family.login();
		LnkgLabelExport label = LabelHelper.getInstance().getCurCommunityLabelById((short) -2);
		Intent it = new Intent().putExtra("model", 0).putExtra("label_id", label.id)
				.putExtra("label_name", label.name).putExtra("title", label.name);
		LabelDevListActivity list = Robolectric.buildActivity(LabelDevListActivity.class, it).setup().get();
		tapOnRadiator(list, list.getString(R.string.label_close));
		// Lets the close take effect before the open is tapped.
		AppStart.settle();
		tapOnRadiator(list, list.getString(R.string.label_open));
		// manual_temp is compared on a scale ten times that of HEATING_TEMP_MIN.
		assertTrue(((HeatingValveTemp) RfGateway.lastCall("ClHeatingValveTempCtrl").args[1]).manual_temp > HeatingValveStat.HEATING_TEMP_MIN * 10);
		// Logs out at the end of this test.
		Family.logout();
	}
}
