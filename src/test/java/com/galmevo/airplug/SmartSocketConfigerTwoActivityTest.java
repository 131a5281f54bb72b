package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import com.ixnezo.clib.ClibNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import testutil.AppStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C2: smart-config a new device onto the phone's Wi-Fi, as "+" → "add new" opens it. */
@RunWith(RobolectricTestRunner.class)
public class SmartSocketConfigerTwoActivityTest {

	private SmartSocketConfigerTwoActivity open(boolean wifiOn) {
		AppStart.service();
		Context app = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(wifiOn);
		WifiInfo home = ShadowWifiInfo.newInstance();
		shadowOf(home).setSSID("HomeNet");
		shadowOf(home).setNetworkId(1);
		shadowOf(wifi).setConnectionInfo(home);
		Intent intent = new Intent(app, SmartSocketConfigerTwoActivity.class).putExtra("user_handle", 0);
		return Robolectric.buildActivity(SmartSocketConfigerTwoActivity.class, intent).setup().get();
	}

	@Test
	public void startSendsTheWifiToTheNewDevice() {
		SmartSocketConfigerTwoActivity page = open(true);
		((EditText) page.findViewById(R.id.smart_socket_configer_wifipwd)).setText("wifi-pass");
		page.findViewById(R.id.smart_socket_configer_begin).performClick();
		AppStart.settle();
		boolean sent = false;
		for (ClibNative.Call call : ClibNative.calls) {
			sent |= call.name.contains("SmartConfig") && call.args.length > 1 && "HomeNet".equals(call.args[0]) && "wifi-pass".equals(call.args[1]);
		}
		assertTrue(ClibNative.calls.toString(), sent);
	}

	@Test
	public void wifiOffClosesThePage() {
		SmartSocketConfigerTwoActivity page = open(false);
		assertEquals(page.getString(R.string.check_wifi), ShadowToast.getTextOfLatestToast());
		assertTrue(page.isFinishing());
	}
}
