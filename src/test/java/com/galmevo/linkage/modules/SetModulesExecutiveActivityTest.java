/*
 * Tests the rule editor's "then" page for a new rule built from a template. With the only action
 * device unticked, Complete must show a toast and must not reach ClLkCommunityRuleAdd. With the
 * socket's power box ticked, the saved rule JSON must carry that one action. Both tests start from
 * thenPageOfNewRule. ClibNative.calls is cleared just before Complete, so lastCall sees only what
 * the save records.
 */
package com.galmevo.linkage.modules;

import android.content.Intent;
import android.view.View;

import com.galmevo.airplug.R;
import com.ixnezo.clib.ClibNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testutil.Family;
import testutil.RfGateway;
import testutil.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetModulesExecutiveActivityTest {

	@Test
	public void ruleWithoutAnActionIsRefused() {
		SetModulesExecutiveActivity thenPage = thenPageOfNewRule();
		// the socket's group opens the device picker, where the preselected socket is unticked
		thenPage.findViewById(R.id.ll_edit_list_container).performClick();
		// The group click starts the picker for a result, and Robolectric only records that
		// intent. The picker is then built from the same intent, so it runs with the extras the
		// then page gave it.
		Intent pick = shadowOf(thenPage).getNextStartedActivityForResult().intent;
		SelectDevActivity picker = Robolectric.buildActivity(SelectDevActivity.class, pick).setup().get();
		View row = (View) Views.withText(picker.getWindow().getDecorView(), "Kitchen socket").getParent();
		row.findViewById(R.id.img_is_select).performClick();
		picker.finish();
		// Clearing here keeps any call recorded while opening the pages from satisfying or
		// spoiling the null check below.
		ClibNative.calls.clear();
		Family.clickText(thenPage.getWindow().getDecorView(), thenPage.getString(R.string.common_complete));
		assertEquals(thenPage.getString(R.string.ple_select_then_dev), ShadowToast.getTextOfLatestToast());
		// A null last call proves the save stopped before the native layer, not just that a toast
		// was shown.
		assertNull(RfGateway.lastCall("ClLkCommunityRuleAdd"));
	}

	@Test
	public void tickedActionIsSavedAsOneValue() {
		SetModulesExecutiveActivity thenPage = thenPageOfNewRule();
		// the socket's "Power on" box, off in the template, is ticked
		thenPage.findViewById(R.id.item_checkbox).performClick();
		ClibNative.calls.clear();
		Family.clickText(thenPage.getWindow().getDecorView(), thenPage.getString(R.string.common_complete));
		// args[3] is the rule as a JSON string. The check is an exact substring, so key order and
		// the missing spaces in then_result must match as written.
		String rule = (String) RfGateway.lastCall("ClLkCommunityRuleAdd").args[3];
		assertTrue(rule.contains("\"then_result\":[{\"config_name\":\"onoff\",\"set_value\":1}]"));
	}

	/** The "then" page of a new rule from the template card of the rule list's "+", reached by the "if" page's Next. */
	private static SetModulesExecutiveActivity thenPageOfNewRule() {
		Family.login();
		// These are the extras the if page reads to start a new rule rather than edit one.
		Intent it = new Intent().putExtra("hasHeader", false).putExtra("moduleId", 1).putExtra("isCreate", true);
		SetModulesTrigerActivity ifPage = Robolectric.buildActivity(SetModulesTrigerActivity.class, it).setup().get();
		Family.clickText(ifPage.getWindow().getDecorView(), ifPage.getString(R.string.common_next));
		// The then page is built from the intent Next started, so it gets whatever the if page put
		// into it.
		Intent next = shadowOf(ifPage).getNextStartedActivity();
		return Robolectric.buildActivity(SetModulesExecutiveActivity.class, next).setup().get();
	}
}
