/*
 * Tests creating, editing and deleting RF light groups from the group tab of LinkageTabActivity.
 * Each test logs in, opens that tab, and logs out afterwards. newGroupPage follows "+" through
 * RFSelectActivity's gateway list to a new RFAddGroupActivity, and groupRow rebuilds the group
 * tab's list to find a row by nickname. Saves are checked through the RFDevGroupInfo passed to
 * ClRFGroupSet, whose dev_sn lists the group's lights in order. Edit pages are built from the
 * application's started intents, and AppStart.settle loads the gateway's group reply before the
 * page is used.
 */
package com.galmevo.rf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.airplug.WujiaListGroupActivity;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testutil.AppStart;
import testutil.Family;
import testutil.RfGateway;
import testutil.TabPage;
import testutil.Views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RFAddGroupActivityTest {

	private LinkageTabActivity home;

	@Before
	public void openGroupTab() {
		Family.login();
		home = Robolectric.buildActivity(LinkageTabActivity.class).setup().get();
		// The tab is chosen by its tag string, so this does not depend on where the group tab
		// sits.
		home.getTabHost().setCurrentTabByTag(home.getString(R.string.list_tab_group));
	}

	@After
	public void logout() {
		// Logging out after each test keeps one test's family session from carrying into the next.
		Family.logout();
	}

	/** The group tab's list as its tab starts it; returns the row of the group with this name, or null. */
	private View groupRow(String name) {
		// The tab page is opened anew on every call, so a row read after a save or delete reflects
		// the list at that moment. Reusing an earlier row would show stale data.
		WujiaListGroupActivity tab = TabPage.open(home.getTabHost(), home.getTabHost().getCurrentTab(), WujiaListGroupActivity.class);
		ExpandableListView list = (ExpandableListView) tab.findViewById(R.id.ExpandableListView_page_equipment_list);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++) {
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				// Every child is cast to UserInfo and matched by local_nickname, and the first
				// match is returned.
				if (name.equals(((UserInfo) a.getChild(g, c)).local_nickname)) {
					// With a null convertView the adapter inflates a new row outside the list,
					// whose buttons still carry their click handlers.
					return a.getChildView(g, c, false, null, list);
				}
			}
		}
		return null;
	}

	/** Group tab "+": with the family's two gateways it opens the gateway choice; the gateway named gw is tapped. */
	private RFAddGroupActivity newGroupPage(String gw) {
		home.findViewById(R.id.img_custom_title_btn2).performClick();
		Intent it = shadowOf(home).getNextStartedActivity();
		assertEquals(RFSelectActivity.class.getName(), it.getComponent().getClassName());
		RFSelectActivity select = Robolectric.buildActivity(RFSelectActivity.class, it).setup().get();
		ListView list = (ListView) select.findViewById(R.id.listview_para);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// contains is used, so "RF gateway" matches any title holding that text. Every
			// matching row's item_content is clicked, while the name itself is read from
			// item_title.
			if (((TextView) row.findViewById(R.id.item_title)).getText().toString().contains(gw)) {
				row.findViewById(R.id.item_content).performClick();
			}
		}
		it = shadowOf(select).getNextStartedActivity();
		assertEquals(RFAddGroupActivity.class.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(RFAddGroupActivity.class, it).setup().get();
	}

	private static void tapLight(RFAddGroupActivity page) {
		GridView grid = (GridView) page.findViewById(R.id.gv_dev_list);
		// Position 0 of the device grid is the first light, and clicking its rl_bar toggles
		// whether it is in the group.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.rl_bar).performClick();
	}

	@Test
	public void newGroupOfTheLightIsSavedOnTheGatewayListedAndDeletedAgain() {
		RFAddGroupActivity page = newGroupPage("RF gateway");
		tapLight(page);
		page.findViewById(R.id.btn_save_group).performClick();

		RFDevGroupInfo group = (RFDevGroupInfo) RfGateway.lastCall("ClRFGroupSet").args[1];
		// Exactly one serial number is expected, the light just tapped, and the group type must be
		// the lamp type.
		assertArrayEquals(new long[] {300100000034L}, group.dev_sn);
		assertEquals(RFDevGroupInfo.RF_GPT_LAMP, group.group_type);
		assertNotNull(groupRow(group.name));

		groupRow(group.name).findViewById(R.id.slide_img2_container).performClick(); // the row's swiped-out "edit"
		// The row's edit control opens a dialog, and its rf_group_del entry deletes the group. A
		// null row afterwards shows the list no longer holds it.
		Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), home.getString(R.string.rf_group_del)).performClick();
		assertNull(groupRow(group.name));
	}

	@Test
	public void groupWithoutLightsIsRefused() {
		// Clearing before the page opens means any ClRFGroupSet found later could only come from
		// the save click.
		ClibNative.calls.clear();
		RFAddGroupActivity page = newGroupPage("RF gateway");
		page.findViewById(R.id.btn_save_group).performClick();
		assertEquals(page.getString(R.string.group_empty_alert_toast), ShadowToast.getTextOfLatestToast());
		assertNull(RfGateway.lastCall("ClRFGroupSet"));
	}

	@Test
	public void gatewayWithoutLightsClosesTheGroupPage() {
		// This gateway has no lights, so the page shows a toast and finishes as soon as it opens.
		RFAddGroupActivity page = newGroupPage("Garage gateway");
		assertEquals(page.getString(R.string.rf_group_gw_nolight), ShadowToast.getTextOfLatestToast());
		assertTrue(page.isFinishing());
	}

	@Test
	public void editedGroupKeepsItsLightsUnderTheNewName() {
		groupRow("All lights").findViewById(R.id.slide_img2_container).performClick(); // the row's swiped-out "edit"
		Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), home.getString(R.string.rf_group_edit)).performClick();
		// The edit page is started through the application context, so its intent is read from the
		// application's shadow, not from home's.
		Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		RFAddGroupActivity page = Robolectric.buildActivity(RFAddGroupActivity.class, it).setup().get();
		AppStart.settle(); // the gateway answers the group query

		// Tapping the name opens a dialog, and the first EditText in it takes the new name before
		// OK is pressed.
		page.findViewById(R.id.tv_group_name).performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		Family.first(dialog, EditText.class).setText("Hall lights");
		dialog.findViewById(R.id.custom_dialog_btn_ok).performClick();
		page.findViewById(R.id.btn_save_group).performClick();

		RFDevGroupInfo group = (RFDevGroupInfo) RfGateway.lastCall("ClRFGroupSet").args[1];
		// The edited group keeps its id 1 and both lights, in this order, so renaming does not
		// drop lights.
		assertEquals(1, group.group_id);
		assertArrayEquals(new long[] {300100000034L, 300100000134L}, group.dev_sn);
		assertNotNull(groupRow("Hall lights"));
	}

	@Test
	public void groupLeftAndReopenedSavesTheLightsItShows() {
		groupRow("All lights").findViewById(R.id.slide_img2_container).performClick(); // the row's swiped-out "edit"
		Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), home.getString(R.string.rf_group_edit)).performClick();
		Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityController<RFAddGroupActivity> controller = Robolectric.buildActivity(RFAddGroupActivity.class, it).setup();
		AppStart.settle();

		// Tapping the first light removes it from the page's selection before the page is left.
		tapLight(controller.get()); // one light off the group
		// Stopping and restarting runs the page's resume path again, which queries the gateway.
		// After settling, the page shows the gateway's two lights again, and the save must send
		// those two, not the earlier local change.
		controller.pause().stop().restart().resume(); // back on the page, which asks the gateway again
		AppStart.settle();
		controller.get().findViewById(R.id.btn_save_group).performClick();

		RFDevGroupInfo group = (RFDevGroupInfo) RfGateway.lastCall("ClRFGroupSet").args[1];
		assertArrayEquals(new long[] {300100000034L, 300100000134L}, group.dev_sn);
	}
}
