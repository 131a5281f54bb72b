/*
 * Drives the TV remote page through Robolectric against the simulated gateway account. openTv logs
 * in, takes the gateway's equipment object and opens its page the way a list row would, keeping
 * the TV in a field that the tests later read keys from. Each test then presses a remote button,
 * follows the started intent into EquipLearnActivity, taps its step button and checks which key
 * handle RfGateway last recorded for ClKeyLearn. The tests must call openTv first, because tv is
 * only assigned there. They expect the power key at index 0 and an added mute key at index 1.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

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
import testutil.RfGateway;
import testutil.Views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EquipControlTVActivityTest {

	/** The gateway's TV, which openTv opens. */
	private Equipment tv;

	/** Logs the gateway's device account in and opens its TV as a row of the gateway's appliance list does. */
	private EquipControlTVActivity openTv() {
		// The login returns the intent the login page would start. Its "handle" extra is the
		// gateway's handle, read with 0 as the fallback.
		Intent bridge = DeviceAccount.loginOnPage("900100000000", "123456");
		DevInfo gw = CLib.DevLookup(bridge.getIntExtra("handle", 0));
		// DevLookup maps the handle to the device's info, and the slot at idx_equipment is cast to
		// Equipment, so the cast fails if that slot holds another kind of object.
		tv = (Equipment) gw.objs[gw.idx_equipment];
		// The click starts the remote page from the application context, so the started intent is
		// read from the application's shadow and not from an activity's.
		tv.onClickEquipment(gw.handle, tv, RuntimeEnvironment.getApplication());
		Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(EquipControlTVActivity.class, it).setup().get();
	}

	@Test
	public void learningAKeyStartsItOnTheHost() {
		EquipControlTVActivity page = openTv();
		// A long press only posts the key menu. Idling the main looper makes it appear before its
		// rows are searched.
		page.findViewById(R.id.button_power).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		View row = Views.withText(page.getWindow().getDecorView(), page.getString(R.string.eq_key_action_learn));
		// The row's parent is the list that owns it, so the item click goes through that list with
		// the row's own position.
		ListView menu = (ListView) row.getParent();
		menu.performItemClick(row, menu.getPositionForView(row), 0);
		Intent learn = shadowOf(page).getNextStartedActivity();
		assertEquals(EquipLearnActivity.class.getName(), learn.getComponent().getClassName());

		EquipLearnActivity step = Robolectric.buildActivity(EquipLearnActivity.class, learn).setup().get();
		step.findViewById(R.id.step_btn).performClick();
		// key[0] is the power key, and the learn call must carry its handle and the host-learning
		// mode.
		Key power = tv.key[0];
		assertArrayEquals(new Object[] {power.handle, Key.KLM_LEARN_CODE_BY_HOST}, RfGateway.lastCall("ClKeyLearn").args);
		AppStart.settle(); // the TV's power key is learned
		assertTrue(step.isFinishing());
	}

	@Test
	public void aKeyTheTvLacksIsAddedAndLearned() {
		EquipControlTVActivity page = openTv();
		// A plain tap on a key the TV does not have yet first adds it. Only after settling does
		// the page start learning, with the key's id in the "key_id" extra; 0 is the fallback, so
		// a missing extra fails the check.
		page.findViewById(R.id.button_mute).performClick();
		AppStart.settle(); // the key is added
		Intent learn = shadowOf(page).getNextStartedActivity();
		assertEquals(EquipLearnActivity.class.getName(), learn.getComponent().getClassName());
		assertEquals(Key.KEY_ID_TV_MUTE, learn.getIntExtra("key_id", 0));

		EquipLearnActivity step = Robolectric.buildActivity(EquipLearnActivity.class, learn).setup().get();
		step.findViewById(R.id.step_btn).performClick();
		// The added key is expected as the TV's second key, so the learn call's first argument
		// must be its handle.
		assertEquals(tv.key[1].handle, RfGateway.lastCall("ClKeyLearn").args[0]);
	}

	@Test
	public void holdingAKeyOnlyOpensItsMenu() {
		EquipControlTVActivity page = openTv();
		// Counting keys before the hold lets the last assertion prove that the hold added nothing.
		int keys = tv.key_count;
		Views.hold(page.findViewById(R.id.button_mute));
		AppStart.settle();
		assertNotNull(Views.withText(page.getWindow().getDecorView(), page.getString(R.string.eq_key_action_learn)));
		assertEquals(keys, tv.key_count); // the mute key is not added
	}
}
