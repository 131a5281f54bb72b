/*
 * Tests the gateway's Wi-Fi uplink page, opened with ActivityShowType 2 the way its WAN settings
 * row opens it. saveWifi types an SSID into the page and taps Save. A non-empty SSID must send
 * ClSetSSIDAndPSD and ClSetWanConfig and close the page. An empty SSID must show a NoticeDialog
 * and send no WAN config.
 */
package com.galmevo.rf;

import android.content.Intent;
import android.widget.EditText;

import com.galmevo.airplug.R;
import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.WanRequestConfig;
import com.ixnezo.view.dialog.NoticeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testutil.DeviceAccount;
import testutil.RfGateway;
import testutil.Views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RFGWNetworkSettingsActivityTest {

	/** Opens the gateway's Wi-Fi uplink page as its WAN settings row does, types the SSID and saves. */
	private static RFGWNetworkSettingsActivity saveWifi(DevInfo gw, String ssid) {
		RFGWNetworkSettingsActivity page = Robolectric.buildActivity(RFGWNetworkSettingsActivity.class,
				new Intent().putExtra("handle", gw.handle).putExtra("ActivityShowType", 2)).setup().get();
		((EditText) page.findViewById(R.id.rfgw_s4_wifi_ssid)).setText(ssid);
		// Save is found by its visible string rather than an id, so the click follows the label
		// shown in the current locale.
		Views.withText(page.getWindow().getDecorView(), page.getString(R.string.common_save)).performClick();
		return page;
	}

	@Test
	public void wifiUplinkIsSentToTheGateway() {
		DevInfo gw = DeviceAccount.login("900100000030");
		RFGWNetworkSettingsActivity page = saveWifi(gw, "Home");
		// The whole argument array is compared. The password field is never filled, so the third
		// argument is an empty string.
		assertArrayEquals(new Object[] {gw.handle, "Home", ""}, RfGateway.lastCall("ClSetSSIDAndPSD").args);
		ClibNative.Call call = RfGateway.lastCall("ClSetWanConfig");
		assertEquals(gw.handle, call.args[0]);
		// The Wi-Fi uplink must go out with the OUTSID_TYPE_DHCP wan_type.
		assertEquals(RFGWNetworkSettingsActivity.OUTSID_TYPE_DHCP, ((WanRequestConfig) call.args[1]).wan_type);
		assertTrue(page.isFinishing());
	}

	@Test
	public void emptySsidIsRefused() {
		DevInfo gw = DeviceAccount.login("900100000030");
		// Clearing after login leaves only calls the save could make, so the null check below sees
		// whether the WAN config was sent.
		ClibNative.calls.clear();
		saveWifi(gw, "");
		assertNull(RfGateway.lastCall("ClSetWanConfig"));
		assertTrue(ShadowDialog.getLatestDialog() instanceof NoticeDialog);
	}
}
