package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.ixnezo.clib.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import testutil.AppStart;
import testutil.PhoneUser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** C5: a phone user (the build without linkage) adds a device of the model by SN and password. */
@RunWith(RobolectricTestRunner.class)
public class PhoneAddDeviceActivityTest {

	private PhoneAddDeviceActivity add(String sn, String pwd) {
		UserInfo user = PhoneUser.login("13900000000");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneAddDeviceActivity.class).putExtra("handle", user.UserHandle);
		PhoneAddDeviceActivity page = Robolectric.buildActivity(PhoneAddDeviceActivity.class, intent).setup().get();
		((EditText) page.findViewById(R.id.edit_adddevice_name)).setText(sn);
		((EditText) page.findViewById(R.id.edit_adddevice_pwd)).setText(pwd);
		page.findViewById(R.id.btn_adddevice_login).performClick();
		AppStart.settle();
		return page;
	}

	@Test
	public void deviceWithItsPasswordIsAdded() {
		PhoneAddDeviceActivity page = add("900100000021", "123456");
		assertEquals(page.getString(R.string.phone_adddevice_ok), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void barCodeScanFillsInTheSerial() {
		UserInfo user = PhoneUser.login("13900000000");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneAddDeviceActivity.class).putExtra("handle", user.UserHandle);
		PhoneAddDeviceActivity page = Robolectric.buildActivity(PhoneAddDeviceActivity.class, intent).setup().get();
		page.findViewById(R.id.btn_adddevice_barcode).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		((AudioManager) page.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT); // no beep
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
		capture.handleDecode(new Result("SN:9001-0000-0021", null, null, BarcodeFormat.QR_CODE), null); // as the decoder hands on a code
		shadowOf(page).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		assertEquals("900100000021", ((EditText) page.findViewById(R.id.edit_adddevice_name)).getText().toString().replace(" ", ""));
	}

	@Test
	public void wrongPasswordIsRefused() {
		PhoneAddDeviceActivity page = add("900100000021", "654321");
		assertEquals(page.getString(R.string.sys_dev_err_pwd), ShadowToast.getTextOfLatestToast());
	}
}
