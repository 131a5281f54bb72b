/*
 * Tests the tap, delete and edit actions on a rule row of RulesListActivity, opened as tab 3 of
 * LinkageTabActivity through TabPage. Before each test, the first rule in LinkageManager gives
 * ruleId, and row is the view two levels above that rule's text, inside which the row's controls
 * are found. The delete test puts the rule back with communityRuleSet, so the other tests still
 * find it.
 */
package com.galmevo.linkage.muduleslist;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgRuleExport;
import com.galmevo.linkage.modules.SetModulesTrigerActivity;
import com.ixnezo.clib.ClibNative;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testutil.AppStart;
import testutil.Family;
import testutil.RfGateway;
import testutil.TabPage;
import testutil.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RulesListActivityTest {

	private RulesListActivity rules;
	/** The first rule of the family (rule 1 of the model, unless a test put it back last) and its row. */
	private int ruleId;
	private View row;

	@Before
	public void openLinkageTab() {
		Family.login();
		// TabPage.open returns the page that tab 3 shows, typed as RulesListActivity.
		rules = TabPage.open(LinkageTabActivity.class, new Intent(), 3, RulesListActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		// The id is read from the model, so the checks hold even when the restored rule sits in
		// another place in the list.
		ruleId = LinkageManager.getInstance().getRules().get(0).ruleId;
		// the rule's text stands in the row's tap target, lin_swip_module
		row = (View) Views.withText(rules.getWindow().getDecorView(), "Air conditioner on, socket off").getParent().getParent();
	}

	@Test
	public void tappingARuleRunsIt() {
		ClibNative.calls.clear();
		row.findViewById(R.id.lin_swip_module).performClick();
		// args[2] must be the tapped rule's id.
		assertEquals(ruleId, RfGateway.lastCall("ClLkCommunityRuleExec").args[2]);
		// The success toast only appears after settling lets the execute reply arrive.
		AppStart.settle();
		assertEquals(rules.getString(R.string.linkage_rule_exe_suceess), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deletedRuleLeavesTheFamily() {
		// A copy is taken before the delete, because the model's own rule is gone afterwards and
		// the copy is what restores it.
		LnkgRuleExport rule = LinkageManager.getInstance().getRuleCopy(ruleId);
		int before = LinkageManager.getInstance().getRules().size();
		// rl_slide_container2 is the row's delete control, and rl_slide_container1 below is its
		// edit control.
		row.findViewById(R.id.rl_slide_container2).performClick();
		assertEquals(ruleId, RfGateway.lastCall("ClLkCommunityRuleDel").args[2]);
		AppStart.settle();
		assertEquals(before - 1, LinkageManager.getInstance().getRules().size());
		// the model's rule comes back for the other tests
		LinkageManager.getInstance().communityRuleSet(rule);
		// Settling again lets the restore land before the next test runs.
		AppStart.settle();
	}

	@Test
	public void editOpensTheRuleWithItsTrigger() {
		row.findViewById(R.id.rl_slide_container1).performClick();
		Intent edit = shadowOf(rules).getNextStartedActivity();
		assertEquals(SetModulesTrigerActivity.class.getName(), edit.getComponent().getClassName());
		// The defaults, 0 for ruleId and true for isCreate, make a missing extra fail both checks.
		assertEquals(ruleId, edit.getIntExtra("ruleId", 0));
		assertFalse(edit.getBooleanExtra("isCreate", true));
	}
}
