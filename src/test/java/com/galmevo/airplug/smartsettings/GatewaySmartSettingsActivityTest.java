/*
 * Checks that the RF gateway's hotspot row opens its hotspot page and that the page fills in this
 * gateway's SSID. The settings activity is built on its own with the gateway's handle, and the
 * hotspot page is built from the intent that row started. The SSID is read from the edit text
 * inside the ClearableLinedEditText.
 */
package com.galmevo.airplug.smartsettings;

import android.content.Intent;

import com.galmevo.airplug.R;
import com.galmevo.linkage.family.ClearableLinedEditText;
import com.galmevo.rf.RFGWHotPotsSettingActivity;
import com.ixnezo.clib.DevInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.DeviceAccount;
import testutil.SettingsRow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The RF gateway's settings tab (RFGWTabActivity, with the gateway's handle): the hotspot row opens its hotspot page. */
@RunWith(RobolectricTestRunner.class)
public class GatewaySmartSettingsActivityTest {

	@Test
	public void hotspotRowOpensTheGatewaysHotspot() {
		DevInfo gw = DeviceAccount.login("900100000030");
		GatewaySmartSettingsActivity set = Robolectric.buildActivity(GatewaySmartSettingsActivity.class, new Intent().putExtra("handle", gw.handle)).setup().get();
		SettingsRow.find(set, R.string.rf_gw_s4_ap_config).findViewById(R.id.ll_item_root).performClick();
		Intent next = shadowOf(set).getNextStartedActivity();
		assertEquals(RFGWHotPotsSettingActivity.class.getName(), next.getComponent().getClassName());
		// Building from the started intent passes on the gateway's handle, which the page uses to
		// fill the field.
		RFGWHotPotsSettingActivity page = Robolectric.buildActivity(RFGWHotPotsSettingActivity.class, next).setup().get();
		assertEquals("RFGW-0030", ((ClearableLinedEditText) page.findViewById(R.id.clearable_text_wifi_manage_ssid)).getEditText().getText().toString());
	}
}
