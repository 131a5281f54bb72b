/*
 * Walks one rule from the template list to its save. The linkage tab's "+" opens
 * ModulesListActivity, a template card opens the "if" page, Next opens the "then" page, and
 * Complete saves. Each step builds the next activity from the intent the previous one started,
 * since Robolectric only records started intents. The test checks the ClLkCommunityRuleAdd
 * arguments and that, once the gateway replies, LinkageManager holds one more rule.
 */
package com.galmevo.linkage.muduleslist;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.modules.SetModulesExecutiveActivity;
import com.galmevo.linkage.modules.SetModulesTrigerActivity;
import com.ixnezo.clib.ClibNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.AppStart;
import testutil.Family;
import testutil.RfGateway;
import testutil.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ModulesListActivityTest {

	@Test
	public void ruleBuiltFromATemplateIsSaved() {
		Family.login();
		// with rules, the linkage tab lists them and its "+" opens the templates
		LinkageTabActivity home = Robolectric.buildActivity(LinkageTabActivity.class).setup().get();
		// The click below uses this tab's "+", so tab index 3 is selected first.
		home.getTabHost().setCurrentTab(3);
		home.findViewById(R.id.img_custom_title_btn2).performClick();
		Intent add = shadowOf(home).getNextStartedActivity();
		ModulesListActivity list = Robolectric.buildActivity(ModulesListActivity.class, add).setup().get();
		// Idling fills the template list before its text is searched.
		shadowOf(Looper.getMainLooper()).idle();
		View root = list.getWindow().getDecorView();
		// The card title's parent is the card, and lin_bar inside the card is the tap target.
		View card = (View) Views.withText(root, "Air conditioner on, socket off").getParent();
		card.findViewById(R.id.lin_bar).performClick();
		Intent trigger = shadowOf(list).getNextStartedActivity();
		assertEquals(SetModulesTrigerActivity.class.getName(), trigger.getComponent().getClassName());
		SetModulesTrigerActivity ifPage = Robolectric.buildActivity(SetModulesTrigerActivity.class, trigger).setup().get();
		// clickText reports success as a boolean, so a missing Next button fails here rather than
		// at the next step.
		assertTrue(Family.clickText(ifPage.getWindow().getDecorView(), ifPage.getString(R.string.common_next)));
		Intent then = shadowOf(ifPage).getNextStartedActivity();
		SetModulesExecutiveActivity thenPage = Robolectric.buildActivity(SetModulesExecutiveActivity.class, then).setup().get();
		ClibNative.calls.clear();
		// The count is taken after opening the pages but before Complete, so the +1 below counts
		// only this save.
		int before = LinkageManager.getInstance().getRules().size();
		assertTrue(Family.clickText(thenPage.getWindow().getDecorView(), thenPage.getString(R.string.common_complete)));
		ClibNative.Call call = RfGateway.lastCall("ClLkCommunityRuleAdd");
		// A new rule goes out with 0 in args[2].
		assertEquals(0, call.args[2]);
		// then_sn must list the template's action device by its serial number.
		assertTrue(((String) call.args[3]).contains("\"then_sn\":[900100000021]"));
		// The model's list grows only once the reply is settled, so checking the size before this
		// would fail.
		AppStart.settle();
		assertEquals(before + 1, LinkageManager.getInstance().getRules().size());
	}
}
