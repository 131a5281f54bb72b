/*
 * Taps the home page's statistics circle through the mask view above it. It then checks that the
 * CommDevListActivity started lists exactly the devices in the devSns extra. The tap point is the
 * circle's centre in the mask's own coordinates. The list page is built from the started intent,
 * and its rows are counted over all groups.
 */
package com.galmevo.deviceslist.statistic;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.galmevo.airplug.R;
import com.galmevo.deviceslist.MainDevListActivity;
import com.galmevo.linkage.label.CommDevListActivity;
import com.ixnezo.view.SwipeListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import testutil.AppStart;
import testutil.Family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B2: a tap on the home statistics circle opens the list of the devices it counts. */
@RunWith(RobolectricTestRunner.class)
public class DevStatisticNewFragmentTest {

	@After
	public void logout() {
		AppStart.logout(Family.USER);
	}

	@Test
	public void circleOpensTheCountedDevices() {
		Family.login();
		// visible() attaches the activity's window so the views get sizes and screen locations.
		// The centre computed below depends on these.
		MainDevListActivity home = Robolectric.buildActivity(MainDevListActivity.class).setup().visible().get();
		AppStart.settle();
		View circle = home.findViewById(R.id.cwv_circle_wave), mask = home.findViewById(R.id.view_main_dev_list_mask);
		int[] c = new int[2], m = new int[2];
		circle.getLocationOnScreen(c);
		mask.getLocationOnScreen(m);
		// Converts the circle's centre to the mask's coordinates. For example, a circle at screen
		// (100, 300) sized 200 by 200 with the mask at (0, 250) gives x = 100 + 100 - 0 = 200 and
		// y = 300 + 100 - 250 = 150. Integer division rounds odd sizes down.
		float x = c[0] + circle.getWidth() / 2 - m[0], y = c[1] + circle.getHeight() / 2 - m[1];
		// A DOWN and an UP at the same point form the tap the mask handles.
		mask.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		mask.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(CommDevListActivity.class.getName(), next.getComponent().getClassName());
		List<?> sns = (List<?>) next.getSerializableExtra("devSns");
		// The list must not be empty, so the row-count comparison below proves something.
		assertTrue(sns.toString(), !sns.isEmpty());
		CommDevListActivity page = Robolectric.buildActivity(CommDevListActivity.class, next).setup().get();
		SwipeListView list = (SwipeListView) page.findViewById(R.id.SwipeListView_label_list);
		int rows = 0;
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
			rows += list.getExpandableListAdapter().getChildrenCount(g);
		}
		// The children summed over all groups must equal the number of SNs passed in.
		assertEquals(sns.size(), rows);
	}
}
