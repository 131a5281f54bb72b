/*
 * Works the label tab of the linkage tab page through each label row's slide buttons. The second
 * button deletes the label with ClLaLabelDel. The first opens the name page in edit mode, whose
 * Next and the picker's Complete rename the label. Each test checks rows through the adapter,
 * before and after AppStart.settle or after reopening the tab.
 */
package com.galmevo.linkage.label;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgLabelExport;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.ixnezo.clib.ClibNative;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.AppStart;
import testutil.Family;
import testutil.RfGateway;
import testutil.TabPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LabelTabListActivityTest {

	private LabelTabListActivity labels;

	@Before
	public void openLabelTab() {
		Family.login();
		labels = TabPage.open(LinkageTabActivity.class, new Intent(), 1, LabelTabListActivity.class);
	}

	/** The row that the list draws for the family's label with this name ("Garden", id 5 in the model, or "Balcony", id 6), or null if it is not listed. */
	private View row(String name) {
		ExpandableListView list = labels.findViewById(R.id.SwipeListView_label_list);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		for (int c = 0; c < a.getChildrenCount(0); c++) {
			if (name.equals(((LnkgLabelExport) a.getChild(0, c)).name)) {
				return a.getChildView(0, c, false, null, list);
			}
		}
		return null;
	}

	@Test
	public void swipeDeleteRemovesTheLabel() {
		ClibNative.calls.clear();
		// The second slide button deletes.
		row("Balcony").findViewById(R.id.slide_container_2).performClick();

		ClibNative.Call call = RfGateway.lastCall("ClLaLabelDel");
		assertEquals(1, call.args[0]);
		// The delete sends family 1 and Balcony's id 6.
		assertEquals((short) 6, call.args[1]);
		shadowOf(Looper.getMainLooper()).idle();
		// After only the main looper runs, the row is already gone, before any settle.
		assertNull(row("Balcony"));
		// after the page's delete delay it lists the family's labels again: the label is gone
		AppStart.settle();
		// After the delete delay the page reloads the family's labels, and the label is still
		// absent.
		assertNull(row("Balcony"));
	}

	@Test
	public void swipeEditRenamesTheLabel() {
		row("Garden").findViewById(R.id.slide_container_1).performClick();
		Intent edit = shadowOf(labels).getNextStartedActivity();
		assertEquals(LabelCreateOrEditActivity.class.getName(), edit.getComponent().getClassName());
		// Edit mode opens the name page with type 2, where the label tab's add button uses 1.
		assertEquals(2, edit.getIntExtra("type", 0));
		assertEquals("Garden", edit.getStringExtra("label_name"));
		// a new name, then the device picker's Complete
		LabelCreateOrEditActivity name = Robolectric.buildActivity(LabelCreateOrEditActivity.class, edit).setup().get();
		((EditText) name.findViewById(R.id.et_clearable_edit_text_input)).setText("Orchard");
		// Next opens the device picker for result, as in create mode.
		name.mBtnNextOrOk.performClick();
		Intent pick = shadowOf(name).getNextStartedActivityForResult().intent;
		LabelDevListActivity picker = Robolectric.buildActivity(LabelDevListActivity.class, pick).setup().get();
		Family.clickText(picker.getWindow().getDecorView(), picker.getString(R.string.common_complete));
		AppStart.settle();
		assertTrue(picker.isFinishing());
		// the label tab, opened again, shows the new name and not the old one
		labels = TabPage.open(LinkageTabActivity.class, new Intent(), 1, LabelTabListActivity.class);
		assertNotNull(row("Orchard"));
		assertNull(row("Garden"));
	}
}
