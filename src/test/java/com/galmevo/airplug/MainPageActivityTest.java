/*
 * Tests the dashboard that the gateway login leads to. alarmLog taps the safe menu row, builds the
 * alarm log page from the started intent and returns its expandable list, so it works on any
 * dashboard instance. One test reads the gateway's alarm, exits, logs in again through the
 * switch-account page and checks that the alarm is still listed once. The other confirms and runs
 * the first scene on the scene tab, then checks the gateway call, the toast and the tick shown
 * when the tab is reopened.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.ClibNative;
import com.ixnezo.utils.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testutil.AppStart;
import testutil.DeviceAccount;
import testutil.Family;
import testutil.MenuRow;
import testutil.RfGateway;
import testutil.TabPage;
import testutil.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainPageActivityTest {

	/** Taps the page's safe menu and returns the list of the alarm log it opens. */
	private static ExpandableListView alarmLog(MainPageActivity main) {
		MenuRow.tap(main, R.string.tab_safe);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(AlarmLogListActivity.class.getName(), next.getComponent().getClassName());
		AlarmLogListActivity page = Robolectric.buildActivity(AlarmLogListActivity.class, next).setup().get();
		// The alarm log's expandable list has the id ExpandableListView_page_camera_list.
		return (ExpandableListView) page.findViewById(R.id.ExpandableListView_page_camera_list);
	}

	/** The gateway's safe menu opens its alarm log, which lists its alarm once also after the gateway logs in again: Exit opens the switch page, whose login (build without linkage) logs it in anew. */
	@Test
	public void safeMenuOpensTheGatewaysAlarmLog() {
		Config config = Config.getInstance(RuntimeEnvironment.getApplication());
		// Linkage support is switched off on the shared Config instance for this test and switched
		// back on at its end.
		config.is_support_linkage = false;
		Intent bridge = DeviceAccount.loginOnPage("900100000000", "123456");
		MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class, DeviceAccount.throughBridge(bridge)).setup().get();
		ExpandableListView list = alarmLog(main);
		// Group 0's title view holds the sensor's name, and child 0 of that group holds its alarm
		// text.
		TextView group = (TextView) list.getExpandableListAdapter().getGroupView(0, true, null, list).findViewById(R.id.TextView_liststyle_exlist_group_title);
		assertEquals("Front door sensor", group.getText().toString());
		TextView alarm = (TextView) list.getExpandableListAdapter().getChildView(0, 0, true, null, list).findViewById(R.id.text_safepush_sms);
		assertEquals("Front door opened", alarm.getText().toString());
		// The exit row starts the switch-account page, which is built from the dashboard's started
		// intent.
		MenuRow.tap(main, R.string.phone_more_exit);
		SwitchAccountActivity login = Robolectric.buildActivity(SwitchAccountActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		((EditText) login.findViewById(R.id.EditText_page_switch_account_pwd)).setText("123456");
		// The login button gets a touch, and settling lets the login finish before the next
		// started intent is read.
		Views.touch(login.findViewById(R.id.Button_page_switch_account_login));
		AppStart.settle();
		MainPageActivity again = Robolectric.buildActivity(MainPageActivity.class, DeviceAccount.throughBridge(shadowOf(login).getNextStartedActivity())).setup().get();
		// Exactly one child after the second login means that logging in again does not list the
		// alarm twice.
		assertEquals(1, alarmLog(again).getExpandableListAdapter().getChildrenCount(0));
		config.is_support_linkage = true;
	}

	@Test
	public void sceneTabRunsAConfirmedScene() {
		Intent bridge = DeviceAccount.loginOnPage("900100000000", "123456");
		// The bridge intent from the login page names the dashboard class in its "class" extra.
		assertEquals(MainPageActivity.class.getName(), bridge.getStringExtra("class"));
		MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class, DeviceAccount.throughBridge(bridge)).setup().get();
		// Tab 2 is the scene list in the default tab order.
		SceneListActivity page = TabPage.open(main.getTabHost(), 2, SceneListActivity.class);
		ListView list = (ListView) page.findViewById(R.id.list);
		list.getAdapter().getView(0, null, list).findViewById(R.id.rel_list_defualt).performClick();
		// Tapping the row opens a confirmation, and clickText returns whether the OK text was
		// found and clicked.
		assertTrue(Family.clickText(page.getWindow().getDecorView(), page.getString(R.string.scene_exe_info_ok)));

		ClibNative.Call call = RfGateway.lastCall("ClSceneExec");
		assertNotNull(call);
		// The exec call's first argument is the integer that identifies the first scene.
		assertEquals(117440513, call.args[0]);
		AppStart.settle();
		assertEquals(page.getString(R.string.scene_execok), ShadowToast.getTextOfLatestToast());
		// the scene tab, opened again, ticks the scene that ran last
		SceneListActivity again = TabPage.open(main.getTabHost(), 2, SceneListActivity.class);
		list = (ListView) again.findViewById(R.id.list);
		// Row 0's tick image must be visible for the scene that ran.
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.img_item_choose).getVisibility());
	}
}
