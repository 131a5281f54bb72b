/*
 * Checks the device login page in four ways. A correct SN and password must lead through the
 * bridge to the tab page for that device's type. A scanned code must come back through
 * CaptureActivity's result and fill in the serial field. A page prefilled with a logged-in phone
 * user's credentials must go on to that user's device list, with one row per device. A wrong
 * password or an unknown serial must start nothing and show the matching error text.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.ixnezo.clib.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import testutil.AppStart;
import testutil.DeviceAccount;
import testutil.Family;
import testutil.PhoneUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A4: log in with a device's SN and password; the bridge opens the page of its type. */
@RunWith(RobolectricTestRunner.class)
public class DeviceLoginActivityTest {

	@Test
	public void deviceAccountOpensItsPage() {
		Intent bridge = DeviceAccount.loginOnPage("900100000016", "123456");
		assertEquals(AirPlugTabActivity.class.getName(), DeviceAccount.throughBridge(bridge).getComponent().getClassName());
	}

	@Test
	public void scannedCodeFillsInTheSerial() {
		AppStart.service();
		DeviceLoginActivity page = Robolectric.buildActivity(DeviceLoginActivity.class).setup().get();
		assertTrue(Family.clickText(page.getWindow().getDecorView(), page.getString(R.string.scan_bar_code)));
		// The scan button starts CaptureActivity for a result; its intent is reused to build the
		// capture page and later to hand the result back.
		ShadowActivity.IntentForResult scan = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		((AudioManager) page.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT); // no beep
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
		// The decoded text contains spaces; the final check strips them before comparing, so it
		// accepts the serial with or without them.
		capture.handleDecode(new Result("9001 0000 0016", null, null, BarcodeFormat.QR_CODE), null); // as the decoder hands on a code
		// receiveResult passes the capture page's result code and intent to the login page, as a
		// returning activity result would.
		shadowOf(page).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		assertEquals("900100000016", ((EditText) page.findViewById(R.id.EditText_device_login_username)).getText().toString().replace(" ", ""));
	}

	@Test
	public void loggedInPhoneUserGoesToItsDeviceList() {
		UserInfo user = PhoneUser.login("13900000000");
		Intent filled = new Intent().putExtra("username", "13900000000").putExtra("password", "123456");
		DeviceLoginActivity page = Robolectric.buildActivity(DeviceLoginActivity.class, filled).setup().get();
		// No tap comes before this read: the prefilled page has already started the bridge during
		// setup.
		Intent next = DeviceAccount.throughBridge(shadowOf(page).getNextStartedActivity());
		assertEquals(PhoneSlaveListActivity.class.getName(), next.getComponent().getClassName());
		PhoneSlaveListActivity list = Robolectric.buildActivity(PhoneSlaveListActivity.class, next).setup().get();
		ExpandableListView rows = (ExpandableListView) list.findViewById(R.id.ExpandableListView_page_equipment_list);
		// Group 0 must hold as many children as there are devices in the user.dev array returned
		// by the login.
		assertEquals(user.dev.length, rows.getExpandableListAdapter().getChildrenCount(0));
	}

	@Test
	public void wrongPasswordAndUnknownSerialAreShown() {
		AppStart.service();
		DeviceLoginActivity page = Robolectric.buildActivity(DeviceLoginActivity.class).setup().get();
		((EditText) page.findViewById(R.id.EditText_device_login_username)).setText("900100000021");
		((EditText) page.findViewById(R.id.EditText_device_login_pwd)).setText("654321");
		page.findViewById(R.id.Button_device_login_login).performClick();
		AppStart.settle();
		// A failed login starts no activity, so getNextStartedActivity is null; the error is then
		// found by clicking its text in the window.
		assertEquals(null, shadowOf(page).getNextStartedActivity());
		assertTrue(Family.clickText(page.getWindow().getDecorView(), page.getString(R.string.sys_dev_err_pwd)));
		((EditText) page.findViewById(R.id.EditText_device_login_username)).setText("900100009999"); // no device has it
		page.findViewById(R.id.Button_device_login_login).performClick();
		AppStart.settle();
		assertEquals(null, shadowOf(page).getNextStartedActivity());
		assertTrue(Family.clickText(page.getWindow().getDecorView(), page.getString(R.string.sys_dev_err_sn)));
	}
}
