/*
 * Drives the home LinkageTabActivity's side menu and its "+" scan entry. startHome logs in, builds
 * the activity and drains the main looper. It then expands the menu group of type SMART_HOME_LIST,
 * whose index every test reads from familyGroup. clickFamily turns a child index into a flat list
 * position and clicks it. startScan walks "+" to "Scan QR code" and returns the scanner intent, so
 * a test can feed a scan back with receiveResult and then check the native calls recorded through
 * RfGateway and the LinkageManager singleton.
 */
package com.galmevo.linkage.muduleslist;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;

import com.galmevo.airplug.R;
import com.galmevo.airplug.ScanAddDevAvtivity;
import com.galmevo.airplug.ScanQrFailActivity;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.family.CreateFamilyActivity;
import com.galmevo.linkage.menu.MenuItem;
import com.ixnezo.clib.ClibNative;
import com.ixnezo.view.StripDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testutil.AppStart;
import testutil.Family;
import testutil.RfGateway;
import testutil.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LinkageTabActivityTest {

	private LinkageTabActivity home;
	private int familyGroup;

	@Before
	public void startHome() {
		Family.login();
		home = Robolectric.buildActivity(LinkageTabActivity.class).setup().get();
		// Idling runs the work the activity posted, so the menu lists are filled before they are
		// searched.
		shadowOf(Looper.getMainLooper()).idle();
		// If several groups had that type the last one wins, and if none did, familyGroup stays 0.
		for (int i = 0; i < home.mMenuItems.size(); i++) {
			if (home.mMenuItems.get(i).type == MenuItem.Type.SMART_HOME_LIST) {
				familyGroup = i;
			}
		}
		home.mExpLvMenu.expandGroup(familyGroup);
	}

	private void clickFamily(int child) {
		ExpandableListView list = home.mExpLvMenu;
		// performItemClick takes a flat position, which shifts with the groups that are expanded.
		// The packed child position is converted here, which only finds the right row because
		// startHome expanded the group.
		int pos = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(familyGroup, child));
		list.performItemClick(null, pos, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tappingAFamilyMakesItActive() {
		assertEquals("My Home", home.mMenuChildData.get(familyGroup).get(0).title);
		// Clearing makes lastCall return the call made by the tap, not one from login or setup.
		ClibNative.calls.clear();
		clickFamily(0);
		ClibNative.Call call = RfGateway.lastCall("ClLkCommunitySetActive");
		assertNotNull(call);
		// args[0] carries the tapped family's id, 1, which must also become LinkageManager's
		// current community.
		assertEquals(1, call.args[0]);
		assertEquals(1, LinkageManager.getInstance().getCurrentCommunityId());
	}

	@Test
	public void lastFamilyEntryOpensCreateFamily() {
		// The last child of the family group, at index size() - 1, is the entry that creates a
		// family.
		clickFamily(home.mMenuChildData.get(familyGroup).size() - 1);
		Intent next = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(CreateFamilyActivity.class.getName(), next.getComponent().getClassName());
		// getIntExtra defaults to 0 here, so a value of 1 proves the extra was set.
		assertEquals(1, next.getIntExtra("OperationType", 0));
	}

	/** Home "+" → "Scan QR code"; returns what the scanner was started with. */
	private Intent startScan() {
		home.findViewById(R.id.img_custom_title_btn2).performClick();
		// The cast fails if the latest dialog is not the StripDialog that the "+" click opened.
		StripDialog menu = (StripDialog) ShadowDialog.getLatestDialog();
		Views.withText(menu.getWindow().getDecorView(), home.getString(R.string.scan_qr_code)).performClick();
		Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(ScanAddDevAvtivity.class.getName(), scan.getComponent().getClassName());
		return scan;
	}

	@Test
	public void scannedInviteCodeJoinsTheFamily() {
		Intent scan = startScan();
		ClibNative.calls.clear();
		// The same string is compared with args[2] below, so it must reach the native call
		// unchanged.
		String code = "\"v\":\"1\",\"1R\":\"r\",\"qa6\":\"q\",\"6yEsLH\":\"s\"";
		shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("RESULT", code));
		ClibNative.Call call = RfGateway.lastCall("ClLkCommunityShareRegister");
		assertNotNull(call);
		// args[1] and args[2] hold 1 and the scanned text exactly as it came back from the
		// scanner.
		assertEquals(1, call.args[1]);
		assertEquals(code, call.args[2]);
	}

	@Test
	public void otherAccountJoinsTheFamilyByItsInviteCode() {
		// The first account is logged out, and home is rebuilt after logging in as the second one,
		// so the page reads the new account's state.
		Family.logout();
		Family.login("13900000000", 2);
		home = Robolectric.buildActivity(LinkageTabActivity.class).setup().get();
		Intent scan = startScan();
		// the invite code that the share page of "My Home" shows
		String code = "\"v\":\"1\",\"1R\":\"r\",\"qa6\":\"q\",\"6yEsLH\":\"s\"";
		shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("RESULT", code));
		// Settling lets the gateway's replies arrive. Until then LinkageManager does not hold the
		// joined family.
		AppStart.settle();
		assertEquals("My Home", LinkageManager.getInstance().findCommmunityById(1).name);
		// Two families are expected, one of them "My Home" with id 1.
		assertEquals(2, LinkageManager.getInstance().getCommunityNum());
	}

	@Test
	public void unknownCodeShowsScanFailure() {
		Intent scan = startScan();
		// A plain text that is not an invite code must open ScanQrFailActivity.
		shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("RESULT", "hello"));
		assertEquals(ScanQrFailActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
