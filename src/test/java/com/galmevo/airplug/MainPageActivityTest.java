package com.galmevo.airplug;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.ClibNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testutil.AppStart;
import testutil.DeviceAccount;
import testutil.Family;
import testutil.MenuRow;
import testutil.RfGateway;
import testutil.TabPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainPageActivityTest {

	@Test
	public void safeMenuOpensTheGatewaysAlarmLog() {
		Intent bridge = DeviceAccount.loginOnPage("900100000000", "123456");
		MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class, DeviceAccount.throughBridge(bridge)).setup().get();
		MenuRow.tap(main, R.string.tab_safe);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(AlarmLogListActivity.class.getName(), next.getComponent().getClassName());
		AlarmLogListActivity page = Robolectric.buildActivity(AlarmLogListActivity.class, next).setup().get();
		ExpandableListView list = (ExpandableListView) page.findViewById(R.id.ExpandableListView_page_camera_list);
		TextView group = (TextView) list.getExpandableListAdapter().getGroupView(0, true, null, list).findViewById(R.id.TextView_liststyle_exlist_group_title);
		assertEquals("Front door sensor", group.getText().toString());
		TextView alarm = (TextView) list.getExpandableListAdapter().getChildView(0, 0, true, null, list).findViewById(R.id.text_safepush_sms);
		assertEquals("Front door opened", alarm.getText().toString());
	}

	@Test
	public void sceneTabRunsAConfirmedScene() {
		Intent bridge = DeviceAccount.loginOnPage("900100000000", "123456");
		assertEquals(MainPageActivity.class.getName(), bridge.getStringExtra("class"));
		MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class, DeviceAccount.throughBridge(bridge)).setup().get();
		SceneListActivity page = TabPage.open(main.getTabHost(), 2, SceneListActivity.class);
		ListView list = (ListView) page.findViewById(R.id.list);
		list.getAdapter().getView(0, null, list).findViewById(R.id.rel_list_defualt).performClick();
		assertTrue(Family.clickText(page.getWindow().getDecorView(), page.getString(R.string.scene_exe_info_ok)));

		ClibNative.Call call = RfGateway.lastCall("ClSceneExec");
		assertNotNull(call);
		assertEquals(117440513, call.args[0]);
		AppStart.settle();
		assertEquals(page.getString(R.string.scene_execok), ShadowToast.getTextOfLatestToast());
		// the scene tab, opened again, ticks the scene that ran last
		SceneListActivity again = TabPage.open(main.getTabHost(), 2, SceneListActivity.class);
		list = (ListView) again.findViewById(R.id.list);
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.img_item_choose).getVisibility());
	}
}
