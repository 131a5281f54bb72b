package com.ixnezo.common;

import android.app.Dialog;

import com.galmevo.airplug.R;
import com.galmevo.airplug.ScanAddDevAvtivity;
import com.galmevo.airplug.SmartSocketConfigerTwoActivity;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;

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

	private LinkageTabActivity home;

	private Dialog openAddMenu() {
		AppStart.service();
		home = Robolectric.buildActivity(LinkageTabActivity.class).setup().get();
		home.findViewById(R.id.img_custom_title_btn2).performClick();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void addNewOpensSmartConfig() {
		Dialog menu = openAddMenu();
		assertTrue(Family.clickText(menu.getWindow().getDecorView(), home.getString(R.string.add_new_air)));
		assertEquals(SmartSocketConfigerTwoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void scanQrCodeStartsTheScannerForItsResult() {
		Dialog menu = openAddMenu();
		assertTrue(Family.clickText(menu.getWindow().getDecorView(), home.getString(R.string.scan_qr_code)));
		ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(ScanAddDevAvtivity.class.getName(), scan.intent.getComponent().getClassName());
		assertEquals(UIHelper.REQEUST_CODE_SCAN_QR, scan.requestCode);
		assertEquals(UIHelper.REQEUST_CODE_SCAN_QR, scan.intent.getIntExtra("scanType", 0));
	}
}
