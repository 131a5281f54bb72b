/*
 * Checks the page that lists the family's labels with a check box each, opened for one device.
 * Tapping rows toggles them, and the sure button sends ClLaBindDevToLabel with the ids of the
 * labels now checked. After AppStart.settle the page closes, and a new page shows the saved
 * choice.
 */
package com.galmevo.linkage.label;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.ixnezo.clib.ClibNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.AppStart;
import testutil.Family;
import testutil.RfGateway;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J6 put a device into labels from its row: Edit → "Label edit". */
@RunWith(RobolectricTestRunner.class)
public class LabelListActivityTest {

	/** The bedroom air conditioner, in "Garden" (id 5) of the model and not in "Balcony" (id 6). */
	private static final long SN = 900100000016L;

	/** The page as SwipeRightClickHelper.editLabel opens it for the device's row. */
	private static LabelListActivity open() {
		// Opens the page with only the device's sn.
		return Robolectric.buildActivity(LabelListActivity.class, new Intent().putExtra("sn", SN)).setup().get();
	}

	/** Position of the row that shows the label with this name. */
	private static int row(LabelListActivity page, String name) {
		// Searches group 0 by the shown name text; it throws AssertionError naming the label when
		// no row matches, so a missing label fails the test clearly.
		ExpandableListView list = page.findViewById(R.id.SwipeListView_label_list);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		for (int c = 0; c < a.getChildrenCount(0); c++) {
			if (name.contentEquals(((TextView) a.getChildView(0, c, false, null, list).findViewById(R.id.txt_label_name)).getText())) {
				return c;
			}
		}
		throw new AssertionError("no row " + name);
	}

	private static boolean checked(LabelListActivity page, String name) {
		ExpandableListView list = page.findViewById(R.id.SwipeListView_label_list);
		// Reads the check box of a row view freshly built by the adapter.
		return ((CheckBox) list.getExpandableListAdapter().getChildView(0, row(page, name), false, null, list).findViewById(R.id.chb_label_state)).isChecked();
	}

	private static void tap(LabelListActivity page, String name) {
		ExpandableListView list = page.findViewById(R.id.SwipeListView_label_list);
		// Turns the child row into a packed position and then a flat list position for
		// performItemClick.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, row(page, name))), 0);
	}

	@Test
	public void chosenLabelsHoldTheDeviceAfterSaving() {
		Family.login();
		LabelListActivity page = open();
		assertTrue(checked(page, "Garden"));
		// Checks Balcony and unchecks Garden, so that only label 6 stays chosen.
		tap(page, "Balcony");
		tap(page, "Garden");
		ClibNative.calls.clear();
		page.findViewById(R.id.btn_label_sure).performClick();
		// Index 2 of the bind call holds the chosen label ids: just {6}.
		assertArrayEquals(new short[] {6}, (short[]) RfGateway.lastCall("ClLaBindDevToLabel").args[2]);
		// the bind is confirmed: the loading dialog closes with the page
		AppStart.settle();
		assertTrue(page.isFinishing());
		LabelListActivity again = open();
		assertTrue(checked(again, "Balcony"));
		assertFalse(checked(again, "Garden"));
	}
}
