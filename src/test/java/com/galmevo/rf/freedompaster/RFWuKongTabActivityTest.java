/*
 * Tests the controller's key panel and its menu. grid finds the panel's key grid, and tapKey
 * clicks the key whose adapter item equals a key index. The power key must send CT_WK_ONOFF with
 * 1, and the timer key must be refused with a not-supported toast. The title bar's more button
 * opens a menu whose parameter row starts the adjustment page.
 */
package com.galmevo.rf.freedompaster;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.galmevo.airplug.R;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfWukongInfo;
import com.ixnezo.utils.AppTimerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testutil.MenuRow;
import testutil.RfGateway;
import testutil.TabPage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RFWuKongTabActivityTest {

	/**
	 * Depth-first search over the view tree: it returns the first GridView found, with children
	 * visited in order, or null when the tree has none.
	 */
	private static GridView grid(View v) {
		if (v instanceof GridView) {
			return (GridView) v;
		}
		// The instanceof test in the loop condition keeps non-group views from being cast, so a
		// leaf ends the loop at once.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			GridView g = grid(((ViewGroup) v).getChildAt(i));
			if (g != null) {
				return g;
			}
		}
		return null;
	}

	/** Taps the panel's key with this index (0 the quick timer, 1 power). */
	private static void tapKey(RFWuKongPanelActivity panel, int key) throws InterruptedException {
		// A real sleep is needed because the panel measures the gap between taps on the wall
		// clock, which the Robolectric scheduler does not move.
		Thread.sleep(AppTimerManager.IN_SHORT_TIME_CLICK); // the panel drops a tap within 300 ms of the last, on the wall clock
		GridView g = grid(panel.getWindow().getDecorView());
		ListAdapter a = g.getAdapter();
		for (int p = 0; p < a.getCount(); p++) {
			// Adapter items are Integer key indices, so a key is found by its item and not by its
			// grid position; every position holding that index is clicked.
			if (Integer.valueOf(key).equals(a.getItem(p))) {
				a.getView(p, null, g).performClick();
			}
		}
	}

	@Test
	public void powerKeyTurnsTheAirConditionerOn() throws InterruptedException {
		Obj remote = RfGateway.slave(300100000065L);
		RFWuKongPanelActivity panel = TabPage.ofSlave(remote, RFWuKongTabActivity.class, 0, RFWuKongPanelActivity.class);
		tapKey(panel, 1);
		// CT_WK_ONOFF with the value 1 asks for power on.
		assertArrayEquals(new Object[] {remote.handle, RfWukongInfo.CT_WK_ONOFF, (byte) 1},
				RfGateway.lastCall("ClRfAirIrCtrl").args);
	}

	@Test
	public void timerKeyOfAControllerWithoutShortcutTimerIsRefused() throws InterruptedException {
		Obj remote = RfGateway.slave(300100000065L);
		RFWuKongPanelActivity panel = TabPage.ofSlave(remote, RFWuKongTabActivity.class, 0, RFWuKongPanelActivity.class);
		tapKey(panel, 0);
		// This controller has no shortcut timer, so the timer key shows the not-supported toast.
		assertEquals(panel.getString(R.string.common_dev_not_support), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void moreMenuOpensTheParameterAdjustment() {
		Obj remote = RfGateway.slave(300100000065L);
		RFWuKongTabActivity tabs = Robolectric.buildActivity(RFWuKongTabActivity.class,
				new Intent().putExtra("handle", remote.handle).putExtra("sn", remote.sn)).setup().get();
		// The title bar's first image button opens the more menu.
		tabs.findViewById(R.id.img_custom_title_btn1).performClick();
		// MenuRow.tap clicks the menu row labelled with that string resource.
		MenuRow.tap(tabs, R.string.parameter_adjust);
		assertEquals(FDPParamAdjustActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
	}
}
