/*
 * Robolectric tests of the add-device page. The add helper logs in a phone user and submits an SN
 * and password with that user's handle. The addToFamily helper opens the page as the home "+" menu
 * does, with handle 0 and isAddAir, after Family.login. Before each test, the shared Config is set
 * to the linkage build. Results are read from the latest toast, from whether the page is
 * finishing, and from the home list keyed by serial. Further tests cover filling the serial from a
 * barcode scan and backing out after a login.
 */
package com.galmevo.airplug;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.utils.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import testutil.AppStart;
import testutil.Family;
import testutil.HomeRows;
import testutil.PhoneUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C5: a phone user (the build without linkage), or the family's user in the default build, adds a device of the model by SN and password. */
@RunWith(RobolectricTestRunner.class)
public class PhoneAddDeviceActivityTest {

	/**
	 * The helper settles before it returns, so the toast for the device's answer is already shown
	 * when a test reads it.
	 */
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

	/**
	 * JUnit runs this before every test, so each one starts with linkage on, whatever an earlier
	 * test left in the shared Config instance.
	 */
	@Before
	public void defaultBuild() {
		Config.getInstance(RuntimeEnvironment.getApplication()).is_support_linkage = true; // as PhoneUser.login found it
	}

	/** In the default build, as the home "+" menu's "add plugged" opens the page; taps login with the SN and password. */
	private PhoneAddDeviceActivity addToFamily(String sn, String pwd) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneAddDeviceActivity.class).putExtra("handle", 0).putExtra("isAddAir", true);
		PhoneAddDeviceActivity page = Robolectric.buildActivity(PhoneAddDeviceActivity.class, intent).setup().get();
		((EditText) page.findViewById(R.id.edit_adddevice_name)).setText(sn);
		((EditText) page.findViewById(R.id.edit_adddevice_pwd)).setText(pwd);
		page.findViewById(R.id.btn_adddevice_login).performClick();
		// This helper does not settle, so each test chooses when pending work runs.
		return page;
	}

	@Test
	public void deviceAddedInTheFamilyShowsOnTheHomeList() {
		Family.login();
		PhoneAddDeviceActivity page = addToFamily("900100000033", "123456"); // the new S3 gateway the LAN probe finds
		AppStart.settle();
		// A successful add finishes the page.
		assertTrue(page.isFinishing());
		assertTrue(HomeRows.shown().containsKey(900100000033L));
	}

	/** The study air plug of the other account logs in and joins the family; backing out before the page is done takes it out again. */
	@Test
	public void backingOutAfterTheLoginLeavesTheHomeListAsItWas() throws InterruptedException {
		Family.login();
		// The list is captured before the add, so backing out can be compared with it as a whole.
		Map<Long, String> before = HomeRows.shown();
		PhoneAddDeviceActivity page = addToFamily("900100000018", "123456");
		// the family's changed devices reach the app; the page then waits a second for the device's version
		for (int i = 0; i < 50 && LinkageManager.getInstance().findDevBySn(900100000018L) == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertTrue(HomeRows.shown().containsKey(900100000018L));
		// the title's back button, over the home tabs
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(page, LinkageTabActivity.class);
		task.topActivity = page.getComponentName();
		shadowOf((ActivityManager) page.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		page.findViewById(R.id.Button_custom_title_back).performClick();
		AppStart.settle();
		// The whole map must be equal, serials and values, so the joined device must be gone again
		// and nothing else may have changed.
		assertEquals(before, HomeRows.shown());
	}

	@Test
	public void unknownSerialIsShownAsSuch() {
		Family.login();
		PhoneAddDeviceActivity page = addToFamily("900100009999", "123456");
		AppStart.settle();
		// An unknown serial gives the SN error toast.
		assertEquals(page.getString(R.string.sys_dev_err_sn), ShadowToast.getTextOfLatestToast());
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
		// The scan page's result is passed back by hand, as the page would get it from the scan.
		shadowOf(page).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		// The spaces are stripped before comparing, so the field may group the digits; the digits
		// of the scanned "SN:9001-0000-0021" must come out as 900100000021.
		assertEquals("900100000021", ((EditText) page.findViewById(R.id.edit_adddevice_name)).getText().toString().replace(" ", ""));
	}

	@Test
	public void rightPasswordAfterAWrongOneAddsTheDevice() {
		PhoneAddDeviceActivity page = add("900100000021", "654321");
		((EditText) page.findViewById(R.id.edit_adddevice_pwd)).setText("123456");
		page.findViewById(R.id.btn_adddevice_login).performClick();
		AppStart.settle();
		assertEquals(page.getString(R.string.phone_adddevice_ok), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongPasswordIsRefused() {
		PhoneAddDeviceActivity page = add("900100000021", "654321");
		assertEquals(page.getString(R.string.sys_dev_err_pwd), ShadowToast.getTextOfLatestToast());
	}
}
