package com.galmevo.airplug;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import testutil.AppStart;
import testutil.DeviceAccount;
import testutil.Family;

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
	public void wrongPasswordIsShown() {
		AppStart.service();
		DeviceLoginActivity page = Robolectric.buildActivity(DeviceLoginActivity.class).setup().get();
		((EditText) page.findViewById(R.id.EditText_device_login_username)).setText("900100000021");
		((EditText) page.findViewById(R.id.EditText_device_login_pwd)).setText("654321");
		page.findViewById(R.id.Button_device_login_login).performClick();
		AppStart.settle();
		assertEquals(null, shadowOf(page).getNextStartedActivity());
		assertTrue(Family.clickText(page.getWindow().getDecorView(), page.getString(R.string.sys_dev_err_pwd)));
	}
}
