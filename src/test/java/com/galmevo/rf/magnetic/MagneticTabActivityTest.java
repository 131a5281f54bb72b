/*
 * One test opens the history tab of the magnetic sensor. It expects a single group whose first
 * child's description reads guard_desp_on.
 */
package com.galmevo.rf.magnetic;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.ixnezo.clib.Obj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.RfGateway;
import testutil.TabPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class MagneticTabActivityTest {

	@Test
	public void historyTabShowsTheSensorsDoorOpening() {
		Obj sensor = RfGateway.slave(300100000036L);
		MagneticHistoryActivity page = TabPage.ofSlave(sensor, MagneticTabActivity.class, 1, MagneticHistoryActivity.class);
		ExpandableListView list = (ExpandableListView) page.findViewById(R.id.hr_list);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		// The sample sensor's history makes exactly one group.
		assertEquals(1, a.getGroupCount());
		// The child view is built with isLastChild true and no convertView.
		TextView desc = (TextView) a.getChildView(0, 0, true, null, list).findViewById(R.id.hr_item_dsp);
		assertNotNull(desc);
		assertEquals(page.getString(R.string.guard_desp_on), desc.getText().toString());
	}
}
