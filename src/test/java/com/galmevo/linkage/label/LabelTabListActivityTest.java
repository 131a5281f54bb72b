package com.galmevo.linkage.label;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.galmevo.airplug.R;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.ixnezo.clib.ClibNative;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.Family;
import testutil.RfGateway;
import testutil.TabPage;
import testutil.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LabelTabListActivityTest {

	private LabelTabListActivity labels;
	/** The row of the family's own label "Garden" (id 5 in the model). */
	private View row;

	@Before
	public void openLabelTab() {
		Family.login();
		labels = TabPage.open(LinkageTabActivity.class, new Intent(), 1, LabelTabListActivity.class);
		// the family's own label comes last, after the four default ones
		ListView list = labels.findViewById(R.id.SwipeListView_label_list);
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		row = Views.withText(labels.getWindow().getDecorView(), "Garden");
		while (row.findViewById(R.id.slide_container_2) == null) {
			row = (View) row.getParent();
		}
	}

	@Test
	public void swipeDeleteRemovesTheLabel() {
		ClibNative.calls.clear();
		row.findViewById(R.id.slide_container_2).performClick();

		ClibNative.Call call = RfGateway.lastCall("ClLaLabelDel");
		assertEquals(1, call.args[0]);
		assertEquals((short) 5, call.args[1]);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(Views.withText(labels.getWindow().getDecorView(), "Garden"));
	}

	@Test
	public void swipeEditOpensTheLabelForEditing() {
		row.findViewById(R.id.slide_container_1).performClick();
		Intent edit = shadowOf(labels).getNextStartedActivity();
		assertEquals(LabelCreateOrEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(2, edit.getIntExtra("type", 0));
		assertEquals("Garden", edit.getStringExtra("label_name"));
	}
}
