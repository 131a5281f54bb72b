package com.galmevo.airplug;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.DevInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import testutil.DeviceAccount;
import testutil.RfGateway;
import testutil.TabPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AirPlugTabActivityTest {

	private static GridView findGrid(View v) {
		if (v instanceof GridView) {
			return (GridView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			GridView g = findGrid(((ViewGroup) v).getChildAt(i));
			if (g != null) {
				return g;
			}
		}
		return null;
	}

	/** Taps the grid cell that the panel numbers cell (its GRID_POSITION_*). */
	private static void tap(GridView grid, int cell) {
		ListAdapter a = grid.getAdapter();
		for (int p = 0; p < a.getCount(); p++) {
			if (Integer.valueOf(cell).equals(a.getItem(p))) {
				a.getView(p, null, grid).performClick();
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				return;
			}
		}
		fail("no cell " + cell);
	}

	@Test
	public void controlTabSendsTheNextModeToThePlug() {
		DevInfo dev = DeviceAccount.login("900100000016");
		WuKongActivity panel = TabPage.open(AirPlugTabActivity.class,
				new Intent().putExtra("handle", dev.handle), 0, WuKongActivity.class);
		GridView grid = findGrid(panel.getWindow().getDecorView());

		tap(grid, 4);
		ClibNative.Call mode = RfGateway.lastCall("ClSaAirCtrlMode");
		assertNotNull(mode);
		assertEquals(dev.handle, mode.args[0]);
		assertEquals((byte) 2, mode.args[1]);
	}
}
