/*
 * Tests member handling on the health page against the simulated gateway. addMember logs in, opens
 * the health page with the gateway handle, taps its add button and fills in the member form; the
 * caller checks the result of the save. A saved member must reach RfGateway as a ClMemberConfig
 * call whose HealthMemberInfo carries the name, an action of 1 and the weight scaled by ten. It
 * must then show a success toast, finish, and be listed third when the page is reopened. An empty
 * name must be refused before any call is made.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.HealthMemberInfo;
import com.ixnezo.utils.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testutil.AppStart;
import testutil.DeviceAccount;
import testutil.Views;
import testutil.RfGateway;
import testutil.TabPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HealthActivityTest {

	/** Logs the gateway in, opens its health page as the dashboard does and taps "+"; returns the member page. */
	private static HealthMemberAddActivity addMember(String name) {
		Intent bridge = DeviceAccount.loginOnPage("900100000000", "123456");
		HealthActivity health = openHealth(bridge.getIntExtra("handle", 0));
		// imgvBtn2 is the page's add button field, clicked directly instead of being looked up by
		// id.
		health.imgvBtn2.performClick();
		Intent it = shadowOf(health).getNextStartedActivity();
		assertEquals(HealthMemberAddActivity.class.getName(), it.getComponent().getClassName());
		// The form gets birth year 1980, month 5, height 170 and weight 60. Only the name differs
		// between tests.
		HealthMemberAddActivity page = Robolectric.buildActivity(HealthMemberAddActivity.class, it).setup().get();
		((TextView) page.findViewById(R.id.health_menber_name)).setText(name);
		((TextView) page.findViewById(R.id.health_year)).setText("1980");
		((TextView) page.findViewById(R.id.health_moth)).setText("5");
		((TextView) page.findViewById(R.id.health_menber_hight)).setText("170");
		((TextView) page.findViewById(R.id.health_menber_weight)).setText("60");
		page.findViewById(R.id.btn_member_save).performClick();
		return page;
	}

	/** Opens the gateway's health page as the dashboard does. */
	private static HealthActivity openHealth(int handle) {
		return Robolectric.buildActivity(HealthActivity.class, new Intent().putExtra("handle", handle)).setup().get();
	}

	@Test
	public void newMemberIsConfiguredOnTheGateway() {
		HealthMemberAddActivity page = addMember("Cid");
		ClibNative.Call call = RfGateway.lastCall("ClMemberConfig");
		assertNotNull(call);
		// args[1] is the member record, and args[0] is the handle reused below to reopen the page.
		HealthMemberInfo m = (HealthMemberInfo) call.args[1];
		assertEquals("Cid", m.name);
		assertEquals(1, m.action);
		// The form's weight of 60 arrives as 600, so the record holds the weight in tenths.
		assertEquals(600, m.weight);
		// The toast and the finish are checked only after settling, so they follow completion of
		// the call and not the click.
		AppStart.settle();
		assertEquals(page.getString(R.string.common_success), ShadowToast.getTextOfLatestToast());
		assertTrue(page.isFinishing());
		// the health page, opened again, lists the new member last
		HealthActivity health = openHealth((Integer) call.args[0]);
		AppStart.settle();
		ListView list = (ListView) health.findViewById(R.id.list);
		// Three rows means the account starts with two members, and the new one sits at position
		// 2.
		assertEquals(3, list.getAdapter().getCount());
		assertNotNull(Views.withText(list.getAdapter().getView(2, null, list), "Cid"));
	}

	@Test
	public void memberWithoutNameIsRefused() {
		// Capturing the last call first lets assertSame prove that the refused save made no new
		// call.
		ClibNative.Call before = RfGateway.lastCall("ClMemberConfig");
		HealthMemberAddActivity page = addMember("");
		assertEquals(page.getString(R.string.health_enter_name), ShadowToast.getTextOfLatestToast());
		assertSame(before, RfGateway.lastCall("ClMemberConfig"));
	}

	@Test
	public void alarmIconOpensTheAlarmLog() {
		// the health page first among the dashboard's tabs, as the layout page saves it
		Config.getInstance(RuntimeEnvironment.getApplication()).setSystemDiy(new Class<?>[] {HealthActivity.class, EquipmentListActivity.class,
				CameraListActivity.class, SceneListActivity.class, AlarmLogListActivity.class, AreaActivity.class});
		// The login comes after the tab order is saved in Config, so the dashboard built from it
		// opens with the health page as tab 0.
		Intent bridge = DeviceAccount.loginOnPage("900100000000", "123456");
		MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class, DeviceAccount.throughBridge(bridge)).setup().get();
		HealthActivity page = TabPage.open(main.getTabHost(), 0, HealthActivity.class);
		// The health page's alert icon has its own id, ImageView_page_list_alert.
		Views.touch(page.findViewById(R.id.ImageView_page_list_alert));
		assertEquals(AlarmLogDetailListActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}
}
