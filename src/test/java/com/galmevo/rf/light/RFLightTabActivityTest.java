/*
 * A walk-through test that goes from the group tab of LinkageTabActivity, through
 * RFLightTabActivity, to the home device list. A logged-in family supplies the group list. The
 * group row's click is checked through the intent it starts, which the test builds into the tab
 * activity itself. The power tap must send ClRFGroupCtrl and show the other light of the group as
 * off.
 */
package com.galmevo.rf.light;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.airplug.WujiaListGroupActivity;
import com.galmevo.deviceslist.MainDevListActivity;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.ixnezo.clib.RFGroupCtrlParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import testutil.AppStart;
import testutil.Family;
import testutil.RfGateway;
import testutil.TabPage;
import testutil.Views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RFLightTabActivityTest {

	@Test
	public void groupRowOpensTheGroupsLightPageWhosePowerReachesTheGroup() {
		Family.login();
		LinkageTabActivity home = Robolectric.buildActivity(LinkageTabActivity.class).setup().get();
		// The tab is selected by its localized tag, not by index.
		home.getTabHost().setCurrentTabByTag(home.getString(R.string.list_tab_group));
		// TabPage.open returns the activity hosted in the tab that is now current.
		WujiaListGroupActivity tab = TabPage.open(home.getTabHost(), home.getTabHost().getCurrentTab(), WujiaListGroupActivity.class);
		ExpandableListView list = (ExpandableListView) tab.findViewById(R.id.ExpandableListView_page_equipment_list);
		// The first child of the first group is the group's row, and its rel_list_defualt view
		// takes the click.
		list.getExpandableListAdapter().getChildView(0, 0, false, null, list).findViewById(R.id.rel_list_defualt).performClick();

		// Robolectric only records the started activity, so the test builds the tab activity from
		// this intent.
		Intent it = shadowOf(tab).getNextStartedActivity();
		assertEquals(RFLightTabActivity.class.getName(), it.getComponent().getClassName());
		RFLightControlActivity page = TabPage.open(RFLightTabActivity.class, it, 0, RFLightControlActivity.class);
		Rect power = ReflectionHelpers.getField(page.lightPanelView, "rectPanelPower");
		Views.tap(page.lightPanelView, power.centerX(), power.centerY());
		shadowOf(Looper.getMainLooper()).idle();

		// args[1] is the RFGroupCtrlParam. gw_handle must equal the handle extra the group row put
		// in the intent, and group_id must be 1.
		RFGroupCtrlParam ctrl = (RFGroupCtrlParam) RfGateway.lastCall("ClRFGroupCtrl").args[1];
		assertEquals(it.getIntExtra("handle", 0), ctrl.gw_handle);
		assertEquals(1, ctrl.group_id);
		// the home list shows the group's other light off too
		MainDevListActivity devs = Robolectric.buildActivity(MainDevListActivity.class).setup().get();
		AppStart.settle();
		// Dining room light is another light in the group. After settle, its row's second line
		// must read the localized power-off text.
		assertEquals(devs.getString(R.string.lede_timer_set_power_off), lightState(devs, "Dining room light"));
		Family.logout();
	}

	/** The state the home list shows in the row of the light with this name. */
	private static String lightState(MainDevListActivity devs, String name) {
		ExpandableListView list = (ExpandableListView) devs.findViewById(R.id.slv_main_dev_list);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++) {
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				View row = a.getChildView(g, c, false, null, list);
				if (name.equals(((TextView) row.findViewById(R.id.txt_newlist_line1)).getText().toString())) {
					return ((TextView) row.findViewById(R.id.txt_newlist_mid_line2)).getText().toString();
				}
			}
		}
		return null;
	}
}
