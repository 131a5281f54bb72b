/*
 * Exercises the air plug tab page's control tab for several plugs, each opened at tab 0 with the
 * device handle as an extra. Grid cells are found by a depth-first search of the view tree and
 * tapped by the panel's own cell number. Each action is checked through the last native call the
 * gateway recorded, or through the activity it starts. Learning and day-curve flows are followed
 * by building the started activity from its intent, because that is where the learn and refresh
 * calls are made.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.DevInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import testutil.AppStart;
import testutil.DeviceAccount;
import testutil.RfGateway;
import testutil.TabPage;
import testutil.Views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AirPlugTabActivityTest {

	/**
	 * Returns the first GridView in depth-first order, or null when the tree has none. The loop's
	 * instanceof test stops the descent at leaf views.
	 */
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
			// Adapter items are the cell numbers as Integer, so a cell's grid position may differ
			// from its number. valueOf(...).equals compares the values, not the boxed identities.
			if (Integer.valueOf(cell).equals(a.getItem(p))) {
				a.getView(p, null, grid).performClick();
				// Idling the main looper for a second lets delayed work from the click run before
				// the caller reads the last native call.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				return;
			}
		}
		// A cell number missing from the adapter fails the test instead of silently tapping
		// nothing.
		fail("no cell " + cell);
	}

	@Test
	public void controlTabSendsTheNextModeToThePlug() {
		DevInfo dev = DeviceAccount.login("900100000016");
		WuKongActivity panel = TabPage.open(AirPlugTabActivity.class,
				new Intent().putExtra("handle", dev.handle), 0, WuKongActivity.class);
		GridView grid = findGrid(panel.getWindow().getDecorView());

		// Tapping cell 4 is expected to send 2 as the second argument of ClSaAirCtrlMode.
		tap(grid, 4);
		ClibNative.Call mode = RfGateway.lastCall("ClSaAirCtrlMode");
		assertNotNull(mode);
		assertEquals(dev.handle, mode.args[0]);
		assertEquals((byte) 2, mode.args[1]);
	}

	@Test
	public void keyOfTheWindowPlugInLearningModeOpensItsLearning() {
		DevInfo dev = DeviceAccount.login("900100000017");
		AirPlugPanelActivity panel = TabPage.open(AirPlugTabActivity.class,
				new Intent().putExtra("handle", dev.handle), 0, AirPlugPanelActivity.class);
		// With learning mode on, the power key is expected to open the learning page instead of
		// sending a command.
		panel.findViewById(R.id.btn_learning_mode).performClick();
		panel.findViewById(R.id.ib_air_plug_switch).performClick();
		Intent it = shadowOf(panel).getNextStartedActivity();
		assertEquals(AirPlugLearnPageActivity.class.getName(), it.getComponent().getClassName());

		Robolectric.buildActivity(AirPlugLearnPageActivity.class, it).setup();
		// The learn call is made while the learning page is being built, with the handle and key
		// byte 1.
		assertArrayEquals(new Object[] {dev.handle, (byte) 1}, RfGateway.lastCall("ClAcStartLearnKey").args);
	}

	@Test
	public void learnedPowerKeySwitchesTheWindowAirConditionerOn() {
		AppStart.service();
		DevInfo dev = DeviceAccount.login("900100000017");
		Intent it = new Intent().putExtra("handle", dev.handle);
		AirPlugPanelActivity panel = TabPage.open(AirPlugTabActivity.class, it, 0, AirPlugPanelActivity.class);
		// This device already has its keys, so no waiting dialog appears when the panel opens.
		assertNull(ShadowDialog.getLatestDialog()); // no wait for the keys
		panel.findViewById(R.id.ib_air_plug_switch).performClick();
		AppStart.settle();
		assertEquals(panel.getString(R.string.plug_power_on), ((TextView) panel.findViewById(R.id.txt_cur_onoff)).getText().toString());
		// A freshly opened panel also shows power on, so the on state outlives the first panel.
		panel = TabPage.open(AirPlugTabActivity.class, it, 0, AirPlugPanelActivity.class);
		assertEquals(panel.getString(R.string.plug_power_on), ((TextView) panel.findViewById(R.id.txt_cur_onoff)).getText().toString());
	}

	@Test
	public void windowPlugWithoutKeysAnswersWithItsKeysToLearn() {
		AppStart.service();
		DevInfo dev = DeviceAccount.login("900100000019");
		AirPlugPanelActivity panel = TabPage.open(AirPlugTabActivity.class,
				new Intent().putExtra("handle", dev.handle), 0, AirPlugPanelActivity.class);
		AppStart.settle();
		// After settling, the waiting dialog is expected to exist and to be closed; a null dialog
		// would throw here.
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the wait for the keys is over
		panel.findViewById(R.id.ib_air_plug_switch).performClick();
		// the power key, not learned yet, opens its learning
		assertEquals(AirPlugLearnPageActivity.class.getName(), shadowOf(panel).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void moreMenuOpensTheDayCurves() {
		DevInfo dev = DeviceAccount.login("900100000017");
		AirPlugTabActivity tabs = Robolectric.buildActivity(AirPlugTabActivity.class,
				new Intent().putExtra("handle", dev.handle)).setup().get();
		// imgvBtn2 opens the more menu, which is a PopupWindow read through the application's
		// shadow.
		tabs.imgvBtn2.performClick();
		PopupWindow menu = shadowOf(tabs.getApplication()).getLatestPopupWindow();
		Views.withText(menu.getContentView(), tabs.getString(R.string.curve_title)).performClick();
		Intent it = shadowOf(tabs).getNextStartedActivity();
		assertEquals(AirPlugCurveNewActivity.class.getName(), it.getComponent().getClassName());

		Robolectric.buildActivity(AirPlugCurveNewActivity.class, it).setup();
		// Building the curve page requests the 24-hour line for the same handle.
		assertEquals(dev.handle, RfGateway.lastCall("ClRefresh24HourLine").args[0]);
	}
}
