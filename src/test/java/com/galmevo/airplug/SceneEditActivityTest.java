/*
 * Robolectric tests for adding, editing and deleting a home gateway's scenes and scene timers.
 * newScene() logs the gateway in, builds the main page from the bridge intent, opens the scene tab
 * at index 2 and taps "+". It keeps the main page so tests can reopen the tab and read the gateway
 * handle. sceneTimers() instead opens an existing scene's page directly by handle and goes to its
 * timer list. Saves are checked through RfGateway.lastCall and toasts. List contents are checked
 * after AppStart.settle, by rebuilding row views from the adapter.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.Scene;
import com.ixnezo.clib.Timer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import testutil.AppStart;
import testutil.DeviceAccount;
import testutil.Family;
import testutil.RfGateway;
import testutil.TabPage;
import testutil.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test starts from a fresh gateway login, so scenes added in one test are not seen in
 * another.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneEditActivityTest {

	/**
	 * Set by newScene(); tests use it to reopen the scene tab and to read the gateway handle from
	 * its intent.
	 */
	private MainPageActivity main;

	/** Logs the home gateway in, opens its scene tab and taps "+"; returns the new-scene page. */
	private SceneEditActivity newScene() {
		Intent bridge = DeviceAccount.loginOnPage("900100000000", "123456");
		main = Robolectric.buildActivity(MainPageActivity.class, DeviceAccount.throughBridge(bridge)).setup().get();
		// Tab index 2 is the scene list on the main page.
		SceneListActivity list = TabPage.open(main.getTabHost(), 2, SceneListActivity.class);
		list.imgvBtn2.performClick();
		return Robolectric.buildActivity(SceneEditActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	@Test
	public void namedSceneIsAddedToTheGateway() {
		SceneEditActivity edit = newScene();
		((EditText) edit.findViewById(R.id.edit_sceneedit_name)).setText("Movie night");
		edit.findViewById(R.id.btn_sceneedit_save).performClick();
		AppStart.settle();

		assertEquals(edit.getString(R.string.scene_addok), ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());
		// New scenes are appended, so the one just saved is the last entry of the gateway's scene
		// list.
		Scene[] scenes = CLib.SceneListLookup(main.getIntent().getIntExtra("handle", 0));
		assertEquals("Movie night", scenes[scenes.length - 1].scene_name);
	}

	@Test
	public void sceneWithoutNameIsRefused() {
		// Captured before newScene(), so assertSame proves an unnamed save sent no add call at
		// all.
		ClibNative.Call before = RfGateway.lastCall("ClUDISpecialSceneAdd3");
		SceneEditActivity edit = newScene();
		edit.findViewById(R.id.btn_sceneedit_save).performClick();
		assertEquals(edit.getString(R.string.sceneedit_noname_info), ShadowToast.getTextOfLatestToast());
		assertSame(before, RfGateway.lastCall("ClUDISpecialSceneAdd3"));
	}

	/** Logs the home gateway in and opens the timers of its scene "Back home" from the scene's page. */
	private static ActivityController<SceneTimerListActivity> sceneTimers() {
		int handle = DeviceAccount.loginOnPage("900100000000", "123456").getIntExtra("handle", 0);
		// scene_action 2 with a scene handle opens an existing scene rather than the new-scene
		// form.
		SceneEditActivity edit = Robolectric.buildActivity(SceneEditActivity.class, new Intent().putExtra("handle", handle)
				.putExtra("scence_handle", 117440513).putExtra("scene_action", 2)).setup().get();
		// On an existing scene's page the top-right button leads to that scene's timers.
		edit.imgvBtn2.performClick();
		return Robolectric.buildActivity(SceneTimerListActivity.class, shadowOf(edit).getNextStartedActivity()).setup();
	}

	/** The list's rows' names, or times. */
	private static String rows(SceneTimerListActivity timers, int view) {
		ListView rows = (ListView) timers.findViewById(R.id.lv_timer_list);
		String texts = "";
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			texts += ((TextView) rows.getAdapter().getView(i, null, rows).findViewById(view)).getText() + ";";
		}
		return texts;
	}

	@Test
	public void timerIsAddedToAScene() {
		ActivityController<SceneTimerListActivity> list = sceneTimers();
		SceneTimerListActivity timers = list.get();
		String before = rows(timers, R.id.text_main_title);
		timers.imgvBtn2.performClick();
		// Only paused, so the later resume() brings the list forward again without a restart.
		list.pause();
		SceneAddTimerActivity add = Robolectric.buildActivity(SceneAddTimerActivity.class, shadowOf(timers).getNextStartedActivity()).setup().get();
		((TextView) add.findViewById(R.id.text_timer_desp2)).setText("18:05");
		add.findViewById(R.id.btn_sceneedit_save).performClick();

		ClibNative.Call call = RfGateway.lastCall("ClSceneTimerAdd");
		// The add call carries the scene handle as its second argument.
		assertEquals(117440513, call.args[1]);
		assertEquals(18, ((Timer) call.args[0]).hour);
		assertEquals(add.getString(R.string.common_success), ShadowToast.getTextOfLatestToast());
		// the add page closes; the list, in front again, lists the scene's new timer
		list.resume();
		AppStart.settle();
		assertEquals(before + ((Timer) call.args[0]).name + ";", rows(timers, R.id.text_main_title));
	}

	/** A scene timer has no duration: the add page hides the duration row. */
	@Test
	public void sceneTimerPageShowsNoDurationRow() {
		SceneTimerListActivity timers = sceneTimers().get();
		timers.imgvBtn2.performClick();
		SceneAddTimerActivity add = Robolectric.buildActivity(SceneAddTimerActivity.class, shadowOf(timers).getNextStartedActivity()).setup().get();
		// isShown is false when the row or any parent is not visible.
		assertFalse(add.findViewById(R.id.text_timer_desp3).isShown());
	}

	@Test
	public void sceneTimerIsChangedThenDeleted() {
		ActivityController<SceneTimerListActivity> list = sceneTimers();
		SceneTimerListActivity timers = list.get();
		ListView rows = (ListView) timers.findViewById(R.id.lv_timer_list);
		// The seeded scene's first timer is "Wake", used by both the edit and delete steps.
		assertTrue(rows(timers, R.id.text_main_title).startsWith("Wake;"));
		// its row opens the timer's edit page
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.rl_list_bar).performClick();
		list.pause();
		SceneAddTimerActivity edit = Robolectric.buildActivity(SceneAddTimerActivity.class, shadowOf(timers).getNextStartedActivity()).setup().get();
		((TextView) edit.findViewById(R.id.text_timer_desp2)).setText("8:15");
		edit.findViewById(R.id.btn_sceneedit_save).performClick();
		assertEquals(117440513, RfGateway.lastCall("ClSceneTimerModify").args[1]);
		// back on the list, the scene's device reports the change (812): the timer starts at 8:15
		list.resume();
		AppStart.settle();
		// Row subtitles read start time plus plug_begin, so the first row must now start "8:15"
		// followed by that text.
		assertTrue(rows(timers, R.id.text_sub_title).startsWith("8:15" + timers.getString(R.string.plug_begin) + ";"));

		// a long press deletes it (814)
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.rl_list_bar).performLongClick();
		// This menu has a single item, delete at index 0, unlike the scene list's edit/delete
		// menu.
		Family.first(Views.overlay(timers), ListView.class).performItemClick(null, 0, 0); // its one item, "delete"
		assertEquals(1, RfGateway.lastCall("ClSceneTimerDel").args[1]);
		AppStart.settle();
		// After the device reports the delete, no row is titled "Wake".
		assertFalse(rows(timers, R.id.text_main_title).contains("Wake;"));
	}

	@Test
	public void editedSceneKeepsItsNewName() {
		SceneEditActivity add = newScene();
		((EditText) add.findViewById(R.id.edit_sceneedit_name)).setText("Away");
		add.findViewById(R.id.btn_sceneedit_save).performClick();
		AppStart.settle();
		SceneListActivity list = TabPage.open(main.getTabHost(), 2, SceneListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.list);
		// The newly added scene is the last row.
		int last = rows.getAdapter().getCount() - 1;
		rows.getAdapter().getView(last, null, rows).findViewById(R.id.rel_list_defualt).performLongClick();
		Family.first(Views.overlay(list), ListView.class).performItemClick(null, 0, 0); // its first item, "edit"
		SceneEditActivity edit = Robolectric.buildActivity(SceneEditActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		((EditText) edit.findViewById(R.id.edit_sceneedit_name)).setText("Gone out");
		edit.findViewById(R.id.btn_sceneedit_save).performClick();
		AppStart.settle();

		assertEquals(edit.getString(R.string.scene_modok), ShadowToast.getTextOfLatestToast());
		// The same ListView is read again after settle, so its adapter must update in place with
		// the new name.
		assertEquals("Gone out", ((TextView) rows.getAdapter().getView(last, null, rows).findViewById(R.id.txt_list_defualt_desp1)).getText().toString());
	}

	@Test
	public void addedSceneIsDeleted() {
		SceneEditActivity add = newScene();
		((EditText) add.findViewById(R.id.edit_sceneedit_name)).setText("Party");
		add.findViewById(R.id.btn_sceneedit_save).performClick();
		AppStart.settle();
		SceneListActivity list = TabPage.open(main.getTabHost(), 2, SceneListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.list);
		int count = rows.getAdapter().getCount();
		rows.getAdapter().getView(count - 1, null, rows).findViewById(R.id.rel_list_defualt).performLongClick();
		// Item 1 of the scene row's menu is delete; item 0 is edit.
		Family.first(Views.overlay(list), ListView.class).performItemClick(null, 1, 1); // its second item, "delete"
		AppStart.settle();

		assertEquals(list.getString(R.string.scene_delok), ShadowToast.getTextOfLatestToast());
		assertEquals(count - 1, rows.getAdapter().getCount());
		// Opening the tab again checks the delete holds beyond the old adapter.
		SceneListActivity again = TabPage.open(main.getTabHost(), 2, SceneListActivity.class);
		assertEquals(count - 1, ((ListView) again.findViewById(R.id.list)).getAdapter().getCount());
	}
}
