/*
 * Drives the new-device scan list as a user would and checks the result. The test logs the family
 * in, opens the scan page with handle 0 and taps the bind control of its first row. It then builds
 * the add-device page from the intent that tap started, enters the password, logs in, and lets
 * pending work run. Finally it checks that the home list is keyed by the gateway's serial.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.AppStart;
import testutil.Family;
import testutil.HomeRows;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C4: "+" → "add new" lists the new S3 gateway the LAN probe found; bound with its password, it joins the family. */
@RunWith(RobolectricTestRunner.class)
public class NewScanDevActivityTest {

	@Test
	public void boundGatewayShowsOnTheHomeList() {
		Family.login();
		NewScanDevActivity scan = Robolectric.buildActivity(NewScanDevActivity.class, new Intent().putExtra("handle", 0)).setup().get();
		ListView rows = (ListView) scan.findViewById(R.id.lv_new_scan_dev_list);
		// getView with a null convertView inflates a fresh row straight from the adapter, so the
		// bind control can be clicked without the ListView being laid out.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.ll_scan_new_dev_item_bind).performClick();
		PhoneAddDeviceActivity page = Robolectric.buildActivity(PhoneAddDeviceActivity.class, shadowOf(scan).getNextStartedActivity()).setup().get();
		((EditText) page.findViewById(R.id.edit_adddevice_pwd)).setText("123456");
		page.findViewById(R.id.btn_adddevice_login).performClick();
		// The home list is read only after settling, because the device joins the family through
		// work that runs after the click returns.
		AppStart.settle();
		assertTrue(HomeRows.shown().containsKey(900100000033L));
	}
}
