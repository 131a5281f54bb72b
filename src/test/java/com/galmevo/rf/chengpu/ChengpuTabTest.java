/*
 * Covers the remote's key pages: a key with no rule bound, and the key editor's rename, both plain
 * and across an icon pick. Each test builds the remote with RfGateway.slave and opens the page
 * either through TabPage.open or with an intent carrying its handle. Native calls are checked
 * through RfGateway.lastCall. A test shows that a change persisted by building the same activity
 * again from the same intent and reading it back.
 */
package com.galmevo.rf.chengpu;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.galmevo.airplug.R;
import com.galmevo.linkage.muduleslist.RulesListActivity;
import com.ixnezo.clib.Obj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testutil.Family;
import testutil.RfGateway;
import testutil.TabPage;
import testutil.Views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChengpuTabTest {

	@Test
	public void keyWithoutARuleOpensTheRulesToBindIt() {
		// The tab page is opened only after this login, so the test runs with a logged-in family.
		Family.login();
		Obj remote = RfGateway.slave(300100000099L);
		// TabPage.open takes the tab activity, the intent of the remote's row, the tab index (0
		// here) and the class expected in that tab.
		ChengpuControlActivity page = TabPage.open(ChengpuTab.class, RfGateway.row(remote), 0, ChengpuControlActivity.class);
		page.findViewById(R.id.key_2_1).performClick();
		Intent it = shadowOf(page).getNextStartedActivity();
		// With no rule bound to the key, the tap starts the rules list instead of sending the key.
		assertEquals(RulesListActivity.class.getName(), it.getComponent().getClassName());
		// key_2_1 maps to keyId 2, and the intent must also carry the remote's serial so the rule
		// can be bound to it.
		assertEquals(2, it.getIntExtra("keyId", 0));
		assertEquals(remote.sn, it.getLongExtra("slaveSn", 0));
	}

	@Test
	public void keyRenamedInTheEditorKeepsItsName() {
		Obj remote = RfGateway.slave(300100000099L);
		// as SceneSmartSettingsActivity opens the editor of a Chengpu remote
		Intent it = new Intent().putExtra("handle", remote.handle);
		// setup() takes the editor through create, start and resume, so its list rows exist before
		// the first child is read.
		ChengpuEditActivity page = Robolectric.buildActivity(ChengpuEditActivity.class, it).setup().get();
		ListView list = (ListView) page.findViewById(R.id.key_listview);
		((EditText) list.getChildAt(0).findViewById(R.id.scene_rename_btn_name)).setText("Cinema");
		// The rename is only sent when the complete button is tapped; the new name is the third
		// argument of ClCpScenePanelSetKey.
		Views.withText(page.getWindow().getDecorView(), page.getString(R.string.common_complete)).performClick();
		assertEquals("Cinema", RfGateway.lastCall("ClCpScenePanelSetKey").args[2]);
		// The editor is built again from the same intent, so the name it shows must come back from
		// stored state and not from the first instance.
		page = Robolectric.buildActivity(ChengpuEditActivity.class, it).setup().get();
		list = (ListView) page.findViewById(R.id.key_listview);
		assertEquals("Cinema", ((EditText) list.getChildAt(0).findViewById(R.id.scene_rename_btn_name)).getText().toString());
	}

	@Test
	public void keyRenamedKeepsItsNameWhenItsIconIsPicked() {
		Obj remote = RfGateway.slave(300100000099L);
		Intent it = new Intent().putExtra("handle", remote.handle);
		// The controller is kept because the editor has to be paused, stopped and restarted around
		// the icon page, as when another activity covers it.
		ActivityController<ChengpuEditActivity> editor = Robolectric.buildActivity(ChengpuEditActivity.class, it).setup();
		ListView list = (ListView) editor.get().findViewById(R.id.key_listview);
		((EditText) list.getChildAt(0).findViewById(R.id.scene_rename_btn_name)).setText("Movie");
		// The name is typed first, then the icon button is tapped, so the typed text must survive
		// the round trip to the icon page.
		list.getChildAt(0).findViewById(R.id.scene_rename_btn_img).performClick();
		Intent pick = shadowOf(editor.get()).getNextStartedActivity();
		editor.pause().stop();
		ChengpuEditIconActivity icons = Robolectric.buildActivity(ChengpuEditIconActivity.class, pick).setup().get();
		GridView grid = (GridView) icons.findViewById(R.id.ic_gridview);
		// Tapping the icon at adapter position 1 picks the second icon and sets the icon page's
		// result.
		grid.getAdapter().getView(1, null, grid).performClick();
		// The icon page's result code and intent are handed to the stopped editor before it
		// restarts, matching the order Android delivers a result.
		shadowOf(editor.get()).receiveResult(pick, shadowOf(icons).getResultCode(), shadowOf(icons).getResultIntent());
		editor.restart().resume();

		Views.withText(editor.get().getWindow().getDecorView(), editor.get().getString(R.string.common_complete)).performClick();
		// "Movie" must still be the name sent after the editor is restarted and resumed.
		assertEquals("Movie", RfGateway.lastCall("ClCpScenePanelSetKey").args[2]);
	}
}
