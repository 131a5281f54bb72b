/*
 * Drives the label name page opened from the label tab's add button. Next with a new name starts
 * the device picker for result, and the picker's Complete sends ClLaLabelSet for the current
 * family. Two AppStart.settle calls then let the picker finish with OK and the label tab list the
 * new label. A name that the family already uses starts nothing and shows the exists toast.
 */
package com.galmevo.linkage.label;

import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.ixnezo.clib.ClibNative;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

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
public class LabelCreateOrEditActivityTest {

	private LabelCreateOrEditActivity page;

	@Before
	public void openFromLabelTab() {
		Family.login();
		// as UIHelper.showCreateLabelPage (the Label tab's "+") puts them
		Intent it = new Intent().putExtra("type", 1).putExtra("from", 255);
		page = Robolectric.buildActivity(LabelCreateOrEditActivity.class, it).setup().get();
		// Cleared after setup, so only calls made after the page opened are seen.
		ClibNative.calls.clear();
	}

	/**
	 * Enables the button, types the name, clicks Next or OK, and runs the posted main-looper work.
	 */
	private void typeAndNext(String name) {
		page.mBtnNextOrOk.setEnabled(true);
		((android.widget.EditText) page.findViewById(R.id.et_clearable_edit_text_input)).setText(name);
		page.mBtnNextOrOk.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void newLabelIsSavedFromTheDevicePicker() {
		typeAndNext("Garage");
		// The name travels to the picker in its label_name extra.
		Intent next = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(LabelDevListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Garage", next.getStringExtra("label_name"));
		LabelDevListActivity picker = Robolectric.buildActivity(LabelDevListActivity.class, next).setup().get();
		Family.clickText(picker.getWindow().getDecorView(), picker.getString(R.string.common_complete));
		shadowOf(Looper.getMainLooper()).idle();
		ClibNative.Call call = RfGateway.lastCall("ClLaLabelSet");
		assertNotNull(call);
		// ClLaLabelSet takes the family id at index 0 and the label name at index 2.
		assertEquals(LinkageManager.getInstance().getCurrentCommunityId(), call.args[0]);
		assertEquals("Garage", call.args[2]);
		// the save is confirmed, through the linkage data thread: the picker closes with OK
		AppStart.settle();
		assertTrue(picker.isFinishing());
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// the family keeps it: the label tab, opened again, lists it
		AppStart.settle();
		// Tab index 1 of the linkage tab page is the label list.
		LabelTabListActivity tab = TabPage.open(LinkageTabActivity.class, new Intent(), 1, LabelTabListActivity.class);
		assertTrue(shownNames(tab).contains("Garage"));
	}

	/** The names that the label tab's rows show. */
	private static List<String> shownNames(LabelTabListActivity tab) {
		// Only group 0 is read, so labels in any other group are not returned.
		ExpandableListView list = tab.findViewById(R.id.SwipeListView_label_list);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		List<String> names = new ArrayList<String>();
		for (int c = 0; c < a.getChildrenCount(0); c++) {
			names.add(((TextView) a.getChildView(0, c, false, null, list).findViewById(R.id.txt_label_name)).getText().toString());
		}
		return names;
	}

	@Test
	public void existingLabelNameIsRefused() {
		// Reuses the name of the family's first label so that the page must refuse it.
		String taken = LinkageManager.getInstance().getCurCommunityLabels().get(0).name;
		typeAndNext(taken);
		// A null here means that no picker was started.
		assertNull(shadowOf(page).getNextStartedActivityForResult());
		assertEquals(page.getString(R.string.label_create_exist), ShadowToast.getTextOfLatestToast());
	}
}
