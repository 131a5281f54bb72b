/*
 * Exercises the gateway's appliance list on the dashboard's first tab. open logs in and takes that
 * tab. row finds an appliance's row by its text across all groups. choose long-presses the row and
 * clicks the matching item in the overlay menu. Rename and delete are each checked twice: on the
 * open page after settling, and on a fresh page built from the same intent. The change must
 * therefore come from the gateway's stored state and not only from the adapter.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testutil.AppStart;
import testutil.DeviceAccount;
import testutil.Family;
import testutil.TabPage;
import testutil.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** L2: the home gateway's appliance list, whose rows are renamed and deleted from their long-press menu. */
@RunWith(RobolectricTestRunner.class)
public class EquipmentListActivityTest {

	/** Logs the home gateway in and opens its appliance list, the dashboard's first tab. */
	private static EquipmentListActivity open() {
		Intent bridge = DeviceAccount.loginOnPage("900100000000", "123456");
		MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class, DeviceAccount.throughBridge(bridge)).setup().get();
		// TabPage.open takes the tab at index 0 and expects it to be an EquipmentListActivity.
		return TabPage.open(main.getTabHost(), 0, EquipmentListActivity.class);
	}

	/** The row of the appliance named name, or null. */
	private static View row(EquipmentListActivity page, String name) {
		ExpandableListView list = (ExpandableListView) page.findViewById(R.id.ExpandableListView_page_equipment_list);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++) {
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				// Child views are built fresh with no convertView, so each row reflects the
				// adapter's current data.
				View row = a.getChildView(g, c, false, null, list);
				if (Views.withText(row, name) != null) {
					return row;
				}
			}
		}
		return null;
	}

	/** Long-presses the appliance's row and picks item in its menu. */
	private static void choose(EquipmentListActivity page, String name, int item) {
		// row returns null for an unknown name, so a missing appliance fails here with a
		// NullPointerException.
		row(page, name).findViewById(R.id.rel_list_defualt).performLongClick();
		// The long press opens its menu in an overlay, and the first ListView found there holds
		// the items.
		ListView items = Family.first(Views.overlay(page), ListView.class);
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			// Items are matched by comparing the string resource's text with each adapter item's
			// toString. Every match is clicked, and an item that is not found clicks nothing and
			// raises no error.
			if (page.getString(item).equals(items.getAdapter().getItem(i).toString())) {
				// The item click passes no view and uses the position as the id.
				items.performItemClick(null, i, i);
			}
		}
	}

	@Test
	public void alarmIconOpensTheAlarmLog() {
		EquipmentListActivity page = open();
		// The alert icon must start the alarm log detail page directly from this page.
		Views.touch(page.findViewById(R.id.ImageView_page_equipment_list_alert));
		assertEquals(AlarmLogDetailListActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void renamedApplianceKeepsItsNameAfterReopening() {
		EquipmentListActivity page = open();
		choose(page, "Hall lamp", R.string.equip_modname);
		// The rename dialog's first EditText takes the new name, and its OK button is found by its
		// text in the overlay.
		Family.first(Views.overlay(page), EditText.class).setText("Porch lamp");
		Views.withText(Views.overlay(page), page.getString(R.string.common_ok)).performClick();
		AppStart.settle();
		assertEquals(page.getString(R.string.equip_modname_ok), ShadowToast.getTextOfLatestToast());
		assertNotNull(row(page, "Porch lamp"));
		// Rebuilding the page from its own intent reloads the list with the same handle, which
		// proves that the new name persisted.
		EquipmentListActivity again = Robolectric.buildActivity(EquipmentListActivity.class, page.getIntent()).setup().get();
		assertNotNull(row(again, "Porch lamp"));
		assertNull(row(again, "Hall lamp"));
	}

	@Test
	public void deletedApplianceIsGoneAfterReopening() {
		EquipmentListActivity page = open();
		choose(page, "Bedroom TV", R.string.delete_equipment);
		AppStart.settle();
		assertEquals(page.getString(R.string.equip_del_ok), ShadowToast.getTextOfLatestToast());
		assertNull(row(page, "Bedroom TV"));
		EquipmentListActivity again = Robolectric.buildActivity(EquipmentListActivity.class, page.getIntent()).setup().get();
		assertNull(row(again, "Bedroom TV"));
		ExpandableListView list = (ExpandableListView) again.findViewById(R.id.ExpandableListView_page_equipment_list);
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0)); // the lamp stays
	}
}
