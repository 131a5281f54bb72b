/*
 * Checks the page that moves a device to the phone's current Wi-Fi. After a family login it picks
 * a device by sub type, joins the phone to a network, types a password and taps change. The native
 * reset call must get the device's handle, the SSID as bytes and the password. A success toast
 * must then show and the page must finish. The After hook logs the family user out after each
 * test.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.widget.EditText;

import com.galmevo.linkage.datas.LinkageManager;
import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.DevInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testutil.AppStart;
import testutil.Family;
import testutil.PhoneWifi;
import testutil.RfGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** C7: move a device to the Wi-Fi the phone is on (UIHelper.showResetDevWifiPage). */
@RunWith(RobolectricTestRunner.class)
public class DeviceWifiChangeActivityTest {

	@After
	public void logout() {
		AppStart.logout(Family.USER);
	}

	@Test
	public void deviceIsSentTheNewWifi() {
		Family.login();
		// The loop keeps the last device whose sub_type is 21, so the family data must contain
		// one, or socket stays null.
		DevInfo socket = null;
		for (DevInfo dev : LinkageManager.getInstance().getCurCommunityDevs()) {
			if (dev.sub_type == 21) {
				socket = dev;
			}
		}
		PhoneWifi.join("NewNet", true);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceWifiChangeActivity.class).putExtra("handle", socket.handle);
		DeviceWifiChangeActivity page = Robolectric.buildActivity(DeviceWifiChangeActivity.class, intent).setup().get();
		((EditText) page.findViewById(R.id.edt_pwd)).setText("new-pass");
		page.findViewById(R.id.btn_change).performClick();
		AppStart.settle();
		ClibNative.Call sent = RfGateway.lastCall("ClResetDevWifiRaw"); // the SSID's bytes as the phone sees them
		assertEquals(socket.handle, sent.args[0]);
		assertEquals("NewNet", new String((byte[]) sent.args[1]));
		assertEquals("new-pass", sent.args[2]);
		assertEquals(page.getString(R.string.common_success), ShadowToast.getTextOfLatestToast());
		assertTrue(page.isFinishing());
	}
}
