/*
 * Drives the scene panel's key-binding page in Robolectric. With no key chosen, Next starts
 * nothing and shows a toast. After a tap on the key wheel, Next opens the rule list, carrying the
 * chosen key and the page that should follow it.
 */
package com.galmevo.rf.scenecontrol;

import android.content.Intent;
import android.view.View;

import com.galmevo.airplug.R;
import com.galmevo.linkage.muduleslist.RulesListActivity;
import com.ixnezo.clib.Obj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testutil.RfGateway;
import testutil.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SceneEditActivityTest {

	@Test
	public void bindingAKeyLeadsToTheRulesWithThatKey() {
		Obj panel = RfGateway.slave(300100000064L);
		SceneEditActivity page = Robolectric.buildActivity(SceneEditActivity.class,
				new Intent().putExtra("handle", panel.handle)).setup().get();
		View next = Views.withText(page.getWindow().getDecorView(), page.getString(R.string.common_next));
		next.performClick();
		// Next before any key is tapped must not start any activity, and the toast text is what
		// the page shows instead.
		assertNull(shadowOf(page).getNextStartedActivity());
		assertEquals(page.getString(R.string.rf_hm_scenectrl_edit_none_btn), ShadowToast.getTextOfLatestToast());

		View keys = page.findViewById(R.id.circleflowerbtn);
		// The tap point is the wheel's centre moved up by 70 dp converted to pixels. On a 400 px
		// tall view at density 2 this gives y = 200 - 140 = 60, which the test expects to select
		// key 1.
		float x = keys.getWidth() / 2f, y = keys.getHeight() / 2f - 70 * page.getResources().getDisplayMetrics().density;
		Views.tap(keys, x, y);
		next.performClick();
		Intent rules = shadowOf(page).getNextStartedActivity();
		assertEquals(RulesListActivity.class.getName(), rules.getComponent().getClassName());
		assertEquals(1, rules.getIntExtra("keyId", -1));
		assertEquals(SceneNameActivity.class.getName(), rules.getStringExtra("next_name_activity"));
	}
}
