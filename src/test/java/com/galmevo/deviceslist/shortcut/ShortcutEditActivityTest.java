/*
 * Follows the home page's shortcut editing for slot A. The edit button starts
 * ShortcutSelectActivity, and slot A starts ShortcutEditActivity with button_index 1. A picked
 * device plus Next starts ShortcutEditNameAvtivity, whose finish records ClLaShortcutSet. Each
 * page is built from the intent the previous one started. The home controller is kept in a field,
 * so after pausing and resuming it the ring's slot A text can be checked.
 */
package com.galmevo.deviceslist.shortcut;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.deviceslist.MainDevListActivity;
import com.galmevo.linkage.family.ClearableLinedEditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import testutil.AppStart;
import testutil.Family;
import testutil.RfGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B3: the home shortcut ring's "edit" → pick slot A → pick devices → name the shortcut. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutEditActivityTest {

	/**
	 * Set by pickSlotA, and used later to pause and resume the same home activity.
	 */
	private ActivityController<MainDevListActivity> home;

	@After
	public void logout() {
		AppStart.logout(Family.USER);
	}

	/** Opens the device picker of slot A the way the home page leads to it. */
	private ShortcutEditActivity pickSlotA() {
		Family.login();
		home = Robolectric.buildActivity(MainDevListActivity.class).setup();
		AppStart.settle();
		home.get().findViewById(R.id.ll_main_dev_list_btn_edit).performClick();
		ShortcutSelectActivity select = Robolectric.buildActivity(ShortcutSelectActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup().get();
		select.findViewById(R.id.ll_shortcut_select_a).performClick();
		Intent edit = shadowOf(select).getNextStartedActivity();
		// Slot A is passed as index 1. The getIntExtra default of 0 would show up if the extra
		// were missing.
		assertEquals(1, edit.getIntExtra("button_index", 0));
		return Robolectric.buildActivity(ShortcutEditActivity.class, edit).setup().get();
	}

	@Test
	public void pickedDeviceBecomesANamedShortcut() {
		ShortcutEditActivity page = pickSlotA();
		ExpandableListView list = (ExpandableListView) page.findViewById(R.id.SwipeListView_label_list);
		// Group 0 is expanded so its first child has a flat position to click.
		list.expandGroup(0);
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		assertTrue(Family.clickText(page.getWindow().getDecorView(), page.getString(R.string.common_next)));
		ShortcutEditNameAvtivity name = Robolectric.buildActivity(ShortcutEditNameAvtivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
		((ClearableLinedEditText) name.findViewById(R.id.clearable_quick_btn_edit_name)).getEditText().setText("Good night");
		name.findViewById(R.id.btn_quick_btn_edit_name_finish).performClick();
		assertNotNull(RfGateway.lastCall("ClLaShortcutSet"));
		// The shortcut's name travels as args[3] of the recorded call.
		assertEquals("Good night", RfGateway.lastCall("ClLaShortcutSet").args[3]);
		// the family's shortcut is set: the name page closes, and the home page's ring shows the shortcut on A
		AppStart.settle();
		// After settle, the name page has finished itself.
		assertTrue(name.isFinishing());
		// Pausing and resuming the home activity lets its ring be read again after the shortcut
		// was set.
		home.pause().resume();
		assertEquals("Good night", ((TextView) home.get().findViewById(R.id.tv_main_list_quick_btn_a)).getText().toString());
	}

	@Test
	public void nextWithoutADeviceIsRefused() {
		ShortcutEditActivity page = pickSlotA();
		assertTrue(Family.clickText(page.getWindow().getDecorView(), page.getString(R.string.common_next)));
		assertEquals(page.getString(R.string.quick_btn_edit_no_sel_tips), ShadowToast.getTextOfLatestToast());
		// A refused Next starts no activity, so there is nothing to take.
		assertNull(shadowOf(page).getNextStartedActivity());
	}
}
