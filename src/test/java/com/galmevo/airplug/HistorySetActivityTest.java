/*
 * Logs the family in through Family and builds the records page without an intent. The test finds
 * the row whose item equals "Front door lock" and clicks it. The started intent must open the
 * lock's tab page with isShowHistory set; the extra is read with false as the default, so a
 * missing extra fails the check.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.widget.ListView;

import com.galmevo.rf.lock.DoorLockTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.Family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8: the Records tab lists the family's devices that keep a history and opens one on its history tab. */
@RunWith(RobolectricTestRunner.class)
public class HistorySetActivityTest {

	@Test
	public void tapOpensTheLockOnItsRecords() {
		Family.login();
		HistorySetActivity records = Robolectric.buildActivity(HistorySetActivity.class).setup().get();
		ListView list = Family.first(records.getWindow().getDecorView(), ListView.class);
		// row stays -1 unless an item matches, and if several items match, the last one wins.
		int row = -1;
		for (int i = 0; i < list.getCount(); i++) {
			if ("Front door lock".equals(list.getItemAtPosition(i))) {
				row = i;
			}
		}
		assertTrue(row >= 0);
		list.performItemClick(null, row, 0);
		Intent next = shadowOf(records).getNextStartedActivity();
		assertEquals(DoorLockTabActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isShowHistory", false));
	}
}
