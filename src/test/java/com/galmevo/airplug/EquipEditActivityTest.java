/*
 * Takes one appliance through the UI from creation to its control panel. The test picks the first
 * type on the supported-types page, names the appliance on the edit page and saves it, then finds
 * it in the equipment list and taps its row. The started panel intent must carry the handle of the
 * gateway's last object, which ties the new list row to the object the save appended.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.ixnezo.clib.DevInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testutil.AppStart;
import testutil.DeviceAccount;
import testutil.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EquipEditActivityTest {

	@Test
	public void addedApplianceIsListedAndOpensItsPanel() {
		int handle = DeviceAccount.loginOnPage("900100000000", "123456").getIntExtra("handle", 0);
		// The types page is built directly with the gateway handle and slave_has_ir set to true,
		// instead of being reached through the list.
		EquipSupportListActivity types = Robolectric.buildActivity(EquipSupportListActivity.class, new Intent()
				.putExtra("slave_has_ir", true).putExtra("handle", handle)).setup().get();
		ListView typeList = (ListView) types.findViewById(R.id.list);
		// Only the first row's view is built from the adapter, and the click goes to its
		// rel_list_defualt child, not to the list item.
		typeList.getAdapter().getView(0, null, typeList).findViewById(R.id.rel_list_defualt).performClick();
		EquipEditActivity edit = Robolectric.buildActivity(EquipEditActivity.class, shadowOf(types).getNextStartedActivity()).setup().get();
		((EditText) edit.findViewById(R.id.edit_equipedit_name)).setText("Bedroom TV");
		edit.findViewById(R.id.btn_equipedit_save).performClick();
		AppStart.settle();
		// Success shows as the add-ok toast followed by the edit page finishing.
		assertEquals(edit.getString(R.string.equip_add_ok), ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());

		EquipmentListActivity list = Robolectric.buildActivity(EquipmentListActivity.class, new Intent().putExtra("handle", handle)).setup().get();
		ExpandableListView ex = (ExpandableListView) list.findViewById(R.id.ExpandableListView_page_equipment_list);
		ExpandableListAdapter a = ex.getExpandableListAdapter();
		// Every group's children are built and searched for the name. A match is clicked but the
		// loop goes on, and only the first started intent is checked below.
		for (int g = 0; g < a.getGroupCount(); g++) {
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				View row = a.getChildView(g, c, false, null, ex);
				if (Views.withText(row, "Bedroom TV") != null) {
					row.findViewById(R.id.rel_list_defualt).performClick();
				}
			}
		}
		// The row click starts from the application context, so the intent is read from the
		// application's shadow.
		Intent panel = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		DevInfo dev = com.ixnezo.clib.CLib.DevLookup(handle);
		// The new appliance must be the last of the device's objects, at index num_objs - 1.
		assertEquals(dev.objs[dev.num_objs - 1].handle, panel.getIntExtra("eq_handle", 0));
	}
}
