/*
 * Exercises the home tab MainDevListActivity against the sample model. A class-level setup adds a
 * hall sensor to two gateways' slave lists; each test then logs in, opens the tab and logs out
 * afterwards. Rows are located in the expandable list's adapter by SN or by sub type. Swipe
 * buttons are located by the text in one of four slot text views, and the container of the same
 * pair is clicked. After acting, most tests call AppStart.settle so gateway answers reach the
 * list. They then call reopen to build a fresh activity and see the change kept, not only redrawn.
 */
package com.galmevo.deviceslist;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galmevo.airplug.AirPlugTabActivity;
import com.galmevo.airplug.PhoneAddDeviceActivity;
import com.galmevo.airplug.PhoneChangePwdActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.magnetic.MagneticTabActivity;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.label.DevLabelItem;
import com.ixnezo.clib.ClibNative;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import testutil.AppStart;
import testutil.Family;
import testutil.Firmware;
import testutil.HomeRows;
import testutil.RfGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B1, B4 and B5: the home tab lists the current family's devices; a row opens the device's page, its swipe buttons act on it. */
@RunWith(RobolectricTestRunner.class)
public class MainDevListActivityTest {

	/** The family's air plug, its RF light, its scene panel, the window sensor that only the garage gateway sees, unbound, and the hall sensor that both gateways see, unbound. */
	private static final long AIR_PLUG = 900100000016L, LIGHT = 300100000034L, SCENE_PANEL = 300100000064L, WINDOW_SENSOR = 300100000136L,
			HALL_SENSOR = 300100000236L;
	/**
	 * Each pair is a swipe button's text view and its clickable container. Lookups match the text
	 * and click the container at the same index, so the two ids of a pair must stay together.
	 */
	private static final int[][] SLOTS = {{R.id.slide_text1, R.id.slide_container_1}, {R.id.slide_text2, R.id.slide_container_2},
			{R.id.slide_text3, R.id.slide_container_3}, {R.id.slide_text4, R.id.slide_container_4}};

	/**
	 * Replaced by every reopen. The list field must be re-read along with it, since the old view
	 * belongs to the previous activity.
	 */
	private MainDevListActivity home;
	private ExpandableListView list;

	/** The sample model, and a hall sensor that the family's RF gateway and garage gateway both see, unbound. */
	@BeforeClass
	public static void model() throws IOException {
		// The model is edited before AppStart.useModel, so every test in the class runs against
		// the extra sensor.
		JSONObject model = AppStart.sampleModel();
		JSONArray devs = model.getJSONArray("accounts").getJSONObject(0).getJSONArray("communities").getJSONObject(0).getJSONArray("dev");
		// The devices at indexes 2 and 3 of the first account's first community both receive the
		// sensor as a slave. The two-gateway binding test depends on both holding it.
		for (int i = 2; i <= 3; i++) {
			// The SN here must equal HALL_SENSOR. The JSON uses single quotes, which fastjson
			// accepts.
			devs.getJSONObject(i).getJSONArray("slaves").add(JSON.parseObject("{'sn': 300100000236, 'name': 'Hall sensor', 'dev_type': 30, 'ext_type': 36,"
					+ " 'status': 0, 'status_valid': true, 'rfdev': {'dev_type': 3, 'dev_priv_data': {'stat': {}}}}"));
		}
		AppStart.useModel(model);
	}

	@Before
	public void openHome() {
		Family.login();
		reopen();
	}

	/** Opens the home tab (again), as coming back to it does. */
	private void reopen() {
		// Robolectric's setup drives create, start and resume. Only after settle has the list been
		// filled and can be looked up.
		home = Robolectric.buildActivity(MainDevListActivity.class).setup().get();
		AppStart.settle();
		list = (ExpandableListView) home.findViewById(R.id.slv_main_dev_list);
	}

	@After
	public void logout() {
		AppStart.logout(Family.USER);
	}

	/** Swipes the row of the device (not a gateway's sub-device) with this sub type open and taps the button showing text. */
	private DevLabelItem swipeAndTap(int subType, String text) {
		// Scans groups then children in order and takes the first match. A null return means no
		// top-level row of that sub type shows a button with the text, which the delete test
		// relies on.
		ExpandableListAdapter rows = list.getExpandableListAdapter();
		for (int g = 0; g < rows.getGroupCount(); g++) {
			for (int c = 0; c < rows.getChildrenCount(g); c++) {
				DevLabelItem item = (DevLabelItem) rows.getChild(g, c);
				// Slaves are skipped, so a gateway's sub-device with the same sub type is never
				// chosen.
				if (item.subType != subType || item.devInfo.is_slave) {
					continue;
				}
				// A null convert view makes the adapter produce a row bound to this item. The row
				// is not attached to the list, but its click listeners still run.
				View row = rows.getChildView(g, c, false, null, list);
				for (int[] slot : SLOTS) {
					if (text.equals(((TextView) row.findViewById(slot[0])).getText().toString())) {
						row.findViewById(slot[1]).performClick();
						return item;
					}
				}
			}
		}
		return null;
	}

	/** The row of the device or slave with this SN as the list draws it; with tap, tapped as a finger does. */
	private View row(long sn, boolean tap) {
		ExpandableListAdapter rows = list.getExpandableListAdapter();
		for (int g = 0; g < rows.getGroupCount(); g++) {
			for (int c = 0; c < rows.getChildrenCount(g); c++) {
				if (((DevLabelItem) rows.getChild(g, c)).sn == sn) {
					// The group is expanded first so the child has a position in the flat list,
					// which performItemClick needs.
					list.expandGroup(g);
					if (tap) {
						// A touch-up at (0, 0) reaches the list before the item click, as in the
						// listing test below.
						list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
						list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
					}
					// Returns a fresh row view for reading, not the one the list shows.
					return rows.getChildView(g, c, false, null, list);
				}
			}
		}
		return null;
	}

	/** What the row of sn says of its device's state. */
	private String state(long sn) {
		// Throws a NullPointerException when no row has this SN, because row then returns null.
		return ((TextView) row(sn, false).findViewById(R.id.txt_newlist_mid_line2)).getText().toString();
	}

	/** The swipe button of the row of sn that shows text, or null. */
	private View slot(long sn, String text) {
		View row = row(sn, false);
		for (int[] slot : SLOTS) {
			if (text.equals(((TextView) row.findViewById(slot[0])).getText().toString())) {
				return row.findViewById(slot[1]);
			}
		}
		return null;
	}

	@Test
	public void airPlugSwitchedOffFromItsRowStaysOffAfterReopening() {
		// After power-off the same slot shows power-on. The same check on a rebuilt activity shows
		// the state is kept beyond the old row.
		slot(AIR_PLUG, home.getString(R.string.timer_poweroff)).performClick();
		AppStart.settle();
		assertNotNull(slot(AIR_PLUG, home.getString(R.string.timer_poweron)));
		reopen();
		assertNotNull(slot(AIR_PLUG, home.getString(R.string.timer_poweron)));
	}

	@Test
	public void lightSwitchedOffFromItsRowStaysOffAfterReopening() {
		assertEquals(home.getString(R.string.lede_timer_set_power_on), state(LIGHT));
		slot(LIGHT, home.getString(R.string.timer_poweroff)).performClick();
		AppStart.settle();
		assertEquals(home.getString(R.string.lede_timer_set_power_off), state(LIGHT));
		reopen();
		assertEquals(home.getString(R.string.lede_timer_set_power_off), state(LIGHT));
	}

	/** Tapping the unbound sensor offers the gateway that sees it; chosen, it binds the sensor, whose row then opens its page. */
	@Test
	public void unboundSensorBoundToTheChosenGatewayOpensItsPageAfterReopening() {
		// The window sensor starts out showing the unbound text on its state line.
		assertEquals(home.getString(R.string.rf_unbind_dev), state(WINDOW_SENSOR));
		row(WINDOW_SENSOR, true);
		// The tap opens a grid dialog of gateways. Clicking the first icon found picks the only
		// gateway that sees this sensor.
		Dialog gateways = ShadowDialog.getLatestDialog();
		gateways.findViewById(R.id.bsvw_iv_grid_dialog_item_icon).performClick();
		AppStart.settle();
		// Only checks that the unbound text is gone, not which state text replaced it.
		assertFalse(home.getString(R.string.rf_unbind_dev).equals(state(WINDOW_SENSOR)));
		reopen();
		row(WINDOW_SENSOR, true);
		// Once bound, the tap starts MagneticTabActivity instead of offering gateways again.
		assertEquals(MagneticTabActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/** The hall sensor bound to the garage gateway, the second that the tap offers, is no longer unbound at the RF gateway: after reopening, its row opens its page. */
	@Test
	public void sensorThatTwoGatewaysSeeBoundToOneOpensItsPageAfterReopening() {
		row(HALL_SENSOR, true);
		// Child 1 of the dialog's item container is the second gateway offered, so the sensor is
		// bound away from the first.
		ViewGroup gateways = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.bsvw_ll_grid_dialog_item_container);
		gateways.getChildAt(1).findViewById(R.id.bsvw_iv_grid_dialog_item_icon).performClick();
		AppStart.settle();
		reopen();
		row(HALL_SENSOR, true);
		assertEquals(MagneticTabActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void scenePanelReportedLostOffersToCancelAfterReopening() {
		// Report-loss on the scene panel's row turns that slot into cancel-loss, checked before
		// and after reopening.
		slot(SCENE_PANEL, home.getString(R.string.common_report_loss)).performClick();
		AppStart.settle();
		assertNotNull(slot(SCENE_PANEL, home.getString(R.string.common_report_unloss)));
		reopen();
		assertNotNull(slot(SCENE_PANEL, home.getString(R.string.common_report_unloss)));
	}

	@Test
	public void swipePowerOffSwitchesTheSocket() {
		// Sub type 21 picks the socket. The switch call must carry this row item's handle and
		// false for off.
		DevLabelItem socket = swipeAndTap(21, home.getString(R.string.timer_poweroff));
		ClibNative.Call off = RfGateway.lastCall("ClEbCtrlWork");
		assertEquals(socket.handle, off.args[0]);
		assertEquals(false, off.args[1]);
	}

	/** The thermostat is deleted, so that the devices the other tests use stay. */
	@Test
	public void swipeDeleteRemovesTheDeviceAlsoAfterTheNextSync() {
		// Sub type 96 picks the thermostat, and deleting it records ClUserLogout with its handle.
		// The two null checks show that no such row offers delete, both right after settle and
		// after another sync.
		DevLabelItem thermostat = swipeAndTap(96, home.getString(R.string.common_del_dev));
		assertEquals(thermostat.handle, RfGateway.lastCall("ClUserLogout").args[0]);
		AppStart.settle();
		assertNull(swipeAndTap(96, home.getString(R.string.common_del_dev)));
		LinkageManager.getInstance().setCurrentCommunity(1); // the family's devices are synced again
		AppStart.settle();
		assertNull(swipeAndTap(96, home.getString(R.string.common_del_dev)));
	}

	/** The RF gateway's swipe "edit" → "rename" names it anew; its row then shows the new name. */
	@Test
	public void swipeRenameShowsTheNewName() {
		// Sub type 30 picks the gateway. Edit opens a menu dialog, and rename opens a second
		// dialog that becomes the latest one.
		DevLabelItem gateway = swipeAndTap(30, home.getString(R.string.common_edit));
		assertTrue(Family.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), home.getString(R.string.v3_list_long_rename2)));
		Dialog rename = ShadowDialog.getLatestDialog();
		// The name goes into the first EditText found in the rename dialog.
		Family.first(rename.getWindow().getDecorView(), EditText.class).setText("Cellar gateway");
		assertTrue(Family.clickText(rename.getWindow().getDecorView(), home.getString(R.string.common_ok)));
		AppStart.settle();
		// HomeRows.shown maps SNs to the names the home rows show, keyed here by the gateway
		// item's SN.
		assertEquals("Cellar gateway", HomeRows.shown().get(gateway.sn));
	}

	/** The RF gateway's swipe "edit" → "change password" takes its password as the old one and sets the new one. */
	@Test
	public void swipeChangePasswordSetsTheGatewaysPassword() {
		swipeAndTap(30, home.getString(R.string.common_edit));
		assertTrue(Family.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), home.getString(R.string.v3_list_long_changpwd)));
		// The password page is built from the intent the home tab started, so it receives whatever
		// extras the edit menu put there.
		PhoneChangePwdActivity page = Robolectric.buildActivity(PhoneChangePwdActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		((EditText) page.findViewById(R.id.edit_changepwd_input1)).setText("123456");
		((EditText) page.findViewById(R.id.edit_changepwd_input2)).setText("abc123");
		((EditText) page.findViewById(R.id.edit_changepwd_input3)).setText("abc123");
		page.findViewById(R.id.btn_changepwd_ok).performClick();
		AppStart.settle();
		assertEquals(page.getString(R.string.sys_settings_pwd_ok), ShadowToast.getTextOfLatestToast());
		// args[1] of the recorded password call is the new password, not the old one.
		assertEquals("abc123", RfGateway.lastCall("ClUserModifyPassword").args[1]);
	}

	/** The cottage socket added by SN (its own session) changes its password twice from its row: the first new one is then the old one. */
	@Test
	public void socketAddedBySnChangesItsPasswordTwice() {
		// as the "+" menu's "add plugged" opens the page
		Intent intent = new Intent(home, PhoneAddDeviceActivity.class).putExtra("handle", 0).putExtra("isAddAir", true);
		// handle 0 and isAddAir true are the extras the "add plugged" entry gives the page.
		PhoneAddDeviceActivity add = Robolectric.buildActivity(PhoneAddDeviceActivity.class, intent).setup().get();
		((EditText) add.findViewById(R.id.edit_adddevice_name)).setText("900100000022");
		((EditText) add.findViewById(R.id.edit_adddevice_pwd)).setText("123456");
		add.findViewById(R.id.btn_adddevice_login).performClick();
		AppStart.settle();
		// Reopening makes the home tab list the socket just added, so its row can be swiped.
		reopen();
		// Each pair is the old password, then the new one. The second round's old password is the
		// first round's new one, so its success shows the first change was kept for that socket.
		for (String[] pwds : new String[][] {{"123456", "abc123"}, {"abc123", "def456"}}) {
			// Sub type 22 picks the socket added by SN.
			swipeAndTap(22, home.getString(R.string.common_edit));
			assertTrue(Family.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), home.getString(R.string.v3_list_long_changpwd)));
			PhoneChangePwdActivity page = Robolectric.buildActivity(PhoneChangePwdActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
			((EditText) page.findViewById(R.id.edit_changepwd_input1)).setText(pwds[0]);
			((EditText) page.findViewById(R.id.edit_changepwd_input2)).setText(pwds[1]);
			((EditText) page.findViewById(R.id.edit_changepwd_input3)).setText(pwds[1]);
			page.findViewById(R.id.btn_changepwd_ok).performClick();
			AppStart.settle();
			assertEquals(page.getString(R.string.sys_settings_pwd_ok), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void listsTheFamilysDevicesAndOpensOne() {
		ExpandableListAdapter rows = list.getExpandableListAdapter();
		List<String> names = new ArrayList<String>();
		// Holds the flat-list position of the sub type 16 row, found while all names are
		// collected.
		int airCon = -1;
		for (int g = 0; g < rows.getGroupCount(); g++) {
			list.expandGroup(g); // as the adapter does when it draws a one-device group
			for (int c = 0; c < rows.getChildrenCount(g); c++) {
				DevLabelItem item = (DevLabelItem) rows.getChild(g, c);
				// Names come from each row's first line of text as drawn, so the check covers the
				// labels and not only the items.
				names.add(((TextView) rows.getChildView(g, c, false, null, list).findViewById(R.id.txt_newlist_line1)).getText().toString());
				if (item.subType == 16) {
					airCon = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
				}
			}
		}
		assertTrue(names.toString(), names.contains("Bedroom air conditioner") && names.contains("Kitchen socket")
				&& names.contains("Front door lock"));
		// the finger lifts off the list before the row's click, as with a real tap
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		list.performItemClick(null, airCon, 0);
		assertEquals(AirPlugTabActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// lastCall by name returns a call carrying that name, so this checks that the tap recorded
		// ClUserSetClick.
		assertEquals("ClUserSetClick", RfGateway.lastCall("ClUserSetClick").name);
	}

	/** The right-hand text of the socket's row, as the list draws it now. */
	private TextView socketRowRight() {
		ExpandableListAdapter rows = list.getExpandableListAdapter();
		TextView right = null;
		for (int g = 0; g < rows.getGroupCount(); g++) {
			for (int c = 0; c < rows.getChildrenCount(g); c++) {
				// With several sub type 21 rows, the last one found wins; the result is null when
				// there is none.
				if (((DevLabelItem) rows.getChild(g, c)).subType == 21) {
					right = (TextView) rows.getChildView(g, c, false, null, list).findViewById(R.id.txt_newlist_right);
				}
			}
		}
		return right;
	}

	/** The family's socket has new firmware: its row shows the upgrade on the right, and tapping it sends the firmware
	 * to the socket, which then runs the upgrade to its end: the list tells so and offers it no more. */
	@Test
	public void socketRowOffersItsUpgradeAndTappingSendsIt() throws Exception {
		// Firmware.serve starts an HttpServer for the upgrade. It is stopped in finally, so a
		// failed assertion does not leave it running.
		HttpServer firmware = Firmware.serve();
		try {
			AppStart.settle(); // the socket answers the upgrade check
			TextView right = socketRowRight();
			assertEquals(home.getString(R.string.common_upgrade), right.getText().toString());
			right.performClick();
			// The send is not finished when the click returns, so the test polls every 100 ms, up
			// to 50 times (about 5 s), for ClDevUpdateCli.
			for (int i = 0; i < 50 && RfGateway.lastCall("ClDevUpdateCli") == null; i++) {
				Thread.sleep(100);
			}
			assertNotNull(RfGateway.lastCall("ClDevUpdateCli"));
			AppStart.settle();
			assertEquals(home.getString(R.string.v3_upgrate_ok), ShadowToast.getTextOfLatestToast());
			// GONE on a freshly drawn row means the upgrade is no longer offered.
			assertEquals(View.GONE, socketRowRight().getVisibility());
		} finally {
			firmware.stop(0);
		}
	}
}
