/*
 * Walks the rule-binding path from the rule list to the scene name page, and checks that
 * completing it sends both the community rule and the key name to the panel. The logged-in family
 * supplies the panel by serial and its rules through the LinkageManager singleton. So login comes
 * first, and the @After logout clears that shared state for later tests.
 */
package com.galmevo.rf.scenecontrol;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.muduleslist.RulesListActivity;
import com.ixnezo.clib.Obj;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.Family;
import testutil.RfGateway;
import testutil.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SceneNameActivityTest {

	@Test
	public void keyBoundToARuleIsSavedAsAPanelRule() {
		Family.login();
		Obj panel = LinkageManager.getInstance().findObjBySn(300100000064L);
		// the extras SceneEditActivity gives the rule list once key 1 is tapped
		Intent it = new Intent().putExtra("handle", panel.handle).putExtra("isSceneCtrl", true).putExtra("keyId", 1)
				.putExtra("next_name_activity", SceneNameActivity.class.getName())
				.putExtra("masterSn", 900100000030L).putExtra("slaveSn", panel.sn);
		RulesListActivity rules = Robolectric.buildActivity(RulesListActivity.class, it).setup().get();
		// Runs posted main-looper work so the rule list is filled before the first rule's id is
		// read and its row is looked up by text.
		shadowOf(Looper.getMainLooper()).idle();
		int ruleId = LinkageManager.getInstance().getRules().get(0).ruleId;
		((View) Views.withText(rules.getWindow().getDecorView(), "Air conditioner on, socket off").getParent())
				.findViewById(R.id.lin_swip_module).performClick();
		Views.withText(rules.getWindow().getDecorView(), rules.getString(R.string.common_next)).performClick();

		// The name page is built from the exact intent the list's Next started, so it keeps every
		// extra the list forwarded.
		SceneNameActivity page = Robolectric.buildActivity(SceneNameActivity.class, shadowOf(rules).getNextStartedActivity()).setup().get();
		((EditText) page.findViewById(R.id.scene_name_edit)).setText("Movie");
		Views.withText(page.getWindow().getDecorView(), page.getString(R.string.common_complete)).performClick();
		String rule = (String) RfGateway.lastCall("ClLkCommunityRuleAdd").args[3];
		// The rule string is the failure message, so a mismatch shows what was actually sent; it
		// must name both the picked rule's id and the panel's serial.
		assertTrue(rule, rule.contains("" + ruleId) && rule.contains("" + panel.sn));
		assertEquals("Movie", RfGateway.lastCall("ClScenePanelSetKey").args[2]);
		assertTrue(page.isFinishing());
	}

	@After
	public void logOut() {
		Family.logout();
	}
}
