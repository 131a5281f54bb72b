/*
 * Checks the scene panel's key rename page. A non-empty name for the first key goes to the panel
 * and appears again when the page is reopened. An empty name sends nothing, keeps the page open
 * and shows a toast.
 */
package com.galmevo.rf.scenecontrol;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.galmevo.airplug.R;
import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.Obj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testutil.RfGateway;
import testutil.Views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SceneRenameActivityTest {

	/**
	 * Opens the rename page for the panel, types name into the first row's field and taps
	 * Complete. It returns the page so callers can check whether it is finishing. getChildAt(0)
	 * relies on setup() having laid the list out.
	 */
	private SceneRenameActivity renameFirstKey(Obj panel, String name) {
		SceneRenameActivity page = Robolectric.buildActivity(SceneRenameActivity.class,
				new Intent().putExtra("handle", panel.handle)).setup().get();
		ListView list = (ListView) page.findViewById(R.id.scene_rename_list);
		((EditText) list.getChildAt(0).findViewById(R.id.scene_rename_btn_name)).setText(name);
		Views.withText(page.getWindow().getDecorView(), page.getString(R.string.common_complete)).performClick();
		return page;
	}

	@Test
	public void newKeyNameIsSentToThePanel() {
		Obj panel = RfGateway.slave(300100000064L);
		renameFirstKey(panel, "Movie");
		// The expected arguments are the panel handle, key 1 as a byte and the new name, matched
		// in order and in type.
		assertArrayEquals(new Object[] {panel.handle, (byte) 1, "Movie"}, RfGateway.lastCall("ClScenePanelSetKey").args);
		// the panel keeps the name: the page opened again shows it
		SceneRenameActivity page = Robolectric.buildActivity(SceneRenameActivity.class,
				new Intent().putExtra("handle", panel.handle)).setup().get();
		ListView list = (ListView) page.findViewById(R.id.scene_rename_list);
		assertEquals("Movie", ((EditText) list.getChildAt(0).findViewById(R.id.scene_rename_btn_name)).getText().toString());
	}

	@Test
	public void emptyKeyNameIsRefused() {
		Obj panel = RfGateway.slave(300100000064L);
		// Clears the recorded native calls so lastCall returns null unless this rename itself
		// sends ClScenePanelSetKey.
		ClibNative.calls.clear();
		SceneRenameActivity page = renameFirstKey(panel, "");
		assertNull(RfGateway.lastCall("ClScenePanelSetKey"));
		assertFalse(page.isFinishing());
		assertEquals(page.getString(R.string.rf_hm_scenectrl_name_none), ShadowToast.getTextOfLatestToast());
	}
}
