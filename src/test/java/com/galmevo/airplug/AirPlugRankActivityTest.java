/*
 * Checks the air plug's rank tab under the zh locale qualifier. open logs a device in by serial
 * and opens the tab page at the given index, returning the rank activity. One device shows the
 * share area and opens a share page for the touched circle item; the other shows only the
 * reminder.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.ixnezo.clib.DevInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testutil.DeviceAccount;
import testutil.TabPage;
import testutil.Views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The air plug's rank tab, which the tab page shows only in Chinese, and its share pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class AirPlugRankActivityTest {

	/**
	 * tab is the index within the tab page; both tests pass 2.
	 */
	private static AirPlugRankActivity open(String sn, int tab) {
		DevInfo dev = DeviceAccount.login(sn);
		return TabPage.open(AirPlugTabActivity.class, new Intent().putExtra("handle", dev.handle), tab, AirPlugRankActivity.class);
	}

	@Test
	public void timeItemOpensTheTimeRankShare() {
		AirPlugRankActivity page = open("900100000017", 2);
		assertEquals(View.VISIBLE, page.findViewById(R.id.rel_share).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.ll_remind).getVisibility());

		// Child 3 of the pie is touched, and the expected share title is element 3 of
		// rank_share_titles, so the child index and the array index must line up.
		Views.touch(((ViewGroup) page.findViewById(R.id.circle_pie)).getChildAt(3)); // a finger on "Time" in the circle
		Intent it = shadowOf(page).getNextStartedActivity();
		assertEquals(AirPlugShareActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(AirPlugShareActivity.RANK_TYPE_TIME, it.getIntExtra("rank_type", 0));
		// only created: its start would ask the share host
		AirPlugShareActivity share = Robolectric.buildActivity(AirPlugShareActivity.class, it).create().get();
		assertEquals(page.getResources().getStringArray(R.array.rank_share_titles)[3], share.getTitleString());
	}

	@Test
	public void firmwareBefore15ShowsTheReminderInstead() {
		// This device shows the reminder but no upgrade button, and the share area is gone.
		AirPlugRankActivity page = open("900100000016", 2);
		assertEquals(View.VISIBLE, page.findViewById(R.id.ll_remind).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.rel_share).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.btn_remind_upgrade).getVisibility());
	}
}
