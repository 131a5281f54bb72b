/*
 * Checks the home gateway's lamp control panel. lampPanel logs the gateway in and takes the object
 * just after idx_equipment as the lamp. It stores the lamp in the field, fires its click handler,
 * and returns the intent that handler started from the application. Both tests build the panel
 * from that intent. Renaming the first key through its long-click menu must show the new name both
 * now and on a fresh panel. Learning that key by the equipment method must start the learn page,
 * whose step button sends ClKeyLearn for the stored lamp's first key.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Equipment;
import com.ixnezo.clib.Key;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.AppStart;
import testutil.DeviceAccount;
import testutil.Family;
import testutil.RfGateway;
import testutil.Views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EquipControlLightActivityTest {

	/**
	 * Set by lampPanel and read after the learn step, to get the key that the call must name.
	 */
	private Equipment lamp;

	/** Logs the home gateway in and opens the panel of its lamp, as a row of its appliance list does. */
	private Intent lampPanel() {
		Intent bridge = DeviceAccount.loginOnPage("900100000000", "123456");
		DevInfo gw = CLib.DevLookup(bridge.getIntExtra("handle", 0));
		// The gateway's object list must hold an Equipment at idx_equipment + 1, or this cast
		// throws.
		lamp = (Equipment) gw.objs[gw.idx_equipment + 1];
		lamp.onClickEquipment(gw.handle, lamp, RuntimeEnvironment.getApplication());
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The name the panel's first key shows. */
	private static String firstKey(EquipControlLightActivity page) {
		GridView keys = (GridView) page.findViewById(R.id.GridView_controllight_ways);
		return ((TextView) keys.getAdapter().getView(0, null, keys).findViewById(R.id.key_text)).getText().toString();
	}

	@Test
	public void renamedKeyKeepsItsNameAfterReopening() {
		Intent it = lampPanel();
		EquipControlLightActivity page = Robolectric.buildActivity(EquipControlLightActivity.class, it).setup().get();
		GridView keys = (GridView) page.findViewById(R.id.GridView_controllight_ways);
		keys.getAdapter().getView(0, null, keys).findViewById(R.id.rel_eventkey).performLongClick();
		ListView actions = Family.first(Views.overlay(page), ListView.class);
		for (int i = 0; i < actions.getAdapter().getCount(); i++) {
			if (page.getString(R.string.eq_key_action_rename).equals(actions.getAdapter().getItem(i).toString())) {
				actions.performItemClick(null, i, i);
			}
		}
		Family.first(Views.overlay(page), EditText.class).setText("Ceiling");
		Views.withText(Views.overlay(page), page.getString(R.string.common_ok)).performClick();
		AppStart.settle();
		assertEquals("Ceiling", firstKey(page));
		// A second panel built from the same intent reads the key names anew, so the new name must
		// have been stored beyond the first page.
		assertEquals("Ceiling", firstKey(Robolectric.buildActivity(EquipControlLightActivity.class, it).setup().get()));
	}

	@Test
	public void keyLearnedThroughTheLampIsLearnedFromTheEquipment() {
		Intent it = lampPanel();
		EquipControlLightActivity page = Robolectric.buildActivity(EquipControlLightActivity.class, it).setup().get();
		GridView keys = (GridView) page.findViewById(R.id.GridView_controllight_ways);
		keys.getAdapter().getView(0, null, keys).findViewById(R.id.rel_eventkey).performClick();
		// Idling the main looper lets the work posted by the click show the learning methods
		// before their rows are searched.
		shadowOf(Looper.getMainLooper()).idle();
		View row = Views.withText(page.getWindow().getDecorView(), page.getString(R.string.eq_learn_method_eq));
		ListView methods = (ListView) row.getParent();
		// The row is clicked through its list, at its own position, the way a list passes item
		// taps to its listener.
		methods.performItemClick(row, methods.getPositionForView(row), 0);
		Intent learn = shadowOf(page).getNextStartedActivity();
		assertEquals(EquipLearnActivity.class.getName(), learn.getComponent().getClassName());

		EquipLearnActivity step = Robolectric.buildActivity(EquipLearnActivity.class, learn).setup().get();
		step.findViewById(R.id.step_btn).performClick();
		Key key = lamp.key[0];
		assertArrayEquals(new Object[] {key.handle, Key.KLM_LEARN_CODE_BY_EQUIPMENT}, RfGateway.lastCall("ClKeyLearn").args);
	}
}
