/*
 * Tests the home screen's add-device menu, opened from the second title button. The add-new entry
 * leads through the scan list to the add page, carrying the new gateway's formatted serial. The QR
 * entry starts the scanner for a result.
 */
package com.ixnezo.common;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.galmevo.airplug.NewScanDevActivity;
import com.galmevo.airplug.PhoneAddDeviceActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.ScanAddDevAvtivity;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.ixnezo.utils.MyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import testutil.AppStart;
import testutil.Family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C1: the home "+" menu for adding devices. */
@RunWith(RobolectricTestRunner.class)
public class UIHelperTest {

	/**
	 * Set by openAddMenu. Tests read strings and started intents from it, so each test must open
	 * the menu first.
	 */
	private LinkageTabActivity home;

	private Dialog openAddMenu() {
		AppStart.service();
		home = Robolectric.buildActivity(LinkageTabActivity.class).setup().get();
		home.findViewById(R.id.img_custom_title_btn2).performClick();
		// The menu is a dialog, so it is taken as the latest dialog shown instead of being found
		// among the home page's views.
		return ShadowDialog.getLatestDialog();
	}

	/** C4: with a new S3 gateway on the LAN (900100000033 in the model), "add new" lists it; its row adds it by SN. */
	@Test
	public void addNewListsTheNewGateway() {
		Dialog menu = openAddMenu();
		assertTrue(Family.clickText(menu.getWindow().getDecorView(), home.getString(R.string.add_new_air)));
		Intent scan = shadowOf(home).getNextStartedActivity();
		assertEquals(NewScanDevActivity.class.getName(), scan.getComponent().getClassName());
		NewScanDevActivity page = Robolectric.buildActivity(NewScanDevActivity.class, scan).setup().get();
		ListView list = (ListView) page.findViewById(R.id.lv_new_scan_dev_list);
		// The row view is built through the adapter instead of taken from the list, so the first
		// entry is reached without a layout pass.
		list.getAdapter().getView(0, null, list).findViewById(R.id.ll_scan_new_dev_item_bind).performClick();
		Intent add = shadowOf(page).getNextStartedActivity();
		assertEquals(PhoneAddDeviceActivity.class.getName(), add.getComponent().getClassName());
		// The add page receives the serial as formatted text, so it is compared with
		// MyUtils.FormatSn of the same number.
		assertEquals(MyUtils.FormatSn(900100000033L), add.getStringExtra("scansn"));
	}

	@Test
	public void scanQrCodeStartsTheScannerForItsResult() {
		Dialog menu = openAddMenu();
		assertTrue(Family.clickText(menu.getWindow().getDecorView(), home.getString(R.string.scan_qr_code)));
		ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(ScanAddDevAvtivity.class.getName(), scan.intent.getComponent().getClassName());
		// The scanner is started for a result, and the same code serves as both the request code
		// and the scanType extra.
		assertEquals(UIHelper.REQEUST_CODE_SCAN_QR, scan.requestCode);
		assertEquals(UIHelper.REQEUST_CODE_SCAN_QR, scan.intent.getIntExtra("scanType", 0));
	}
}
