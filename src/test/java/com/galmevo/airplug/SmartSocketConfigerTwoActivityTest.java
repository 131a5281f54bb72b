/*
 * Tests the smart config page. open puts the phone on HomeNet, with Wi-Fi on or off, and builds
 * the page with user handle 0. The main flow types the Wi-Fi password, starts the config, follows
 * the started intents through two naming pages and checks that the home list shows the chosen
 * name. The second test shows that the page refuses to run without Wi-Fi.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.widget.EditText;

import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.eplug.EplugModInfoNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testutil.AppStart;
import testutil.Family;
import testutil.HomeRows;
import testutil.PhoneWifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C2 and C3: smart-config a new device onto the phone's Wi-Fi, as "+" → "add new" opens it, and name it. */
@RunWith(RobolectricTestRunner.class)
public class SmartSocketConfigerTwoActivityTest {

	/** Opens the page once the service runs, with the phone on the Wi-Fi network HomeNet (when on). */
	private SmartSocketConfigerTwoActivity open(boolean wifiOn) {
		// Wi-Fi state is set before the page is built, because the page reads it during setup.
		PhoneWifi.join("HomeNet", wifiOn);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmartSocketConfigerTwoActivity.class).putExtra("user_handle", 0);
		return Robolectric.buildActivity(SmartSocketConfigerTwoActivity.class, intent).setup().get();
	}

	/** The socket waiting for configuration joins HomeNet when sent its password (stubs/model/sample.json), logs in into the
	 * family, and is named on the next page (C3); the home list then shows it by that name. */
	@Test
	public void startConfiguresTheNewDeviceIntoTheFamily() {
		Family.login();
		SmartSocketConfigerTwoActivity page = open(true);
		((EditText) page.findViewById(R.id.smart_socket_configer_wifipwd)).setText("wifi-pass");
		page.findViewById(R.id.smart_socket_configer_begin).performClick();
		// Settling runs the pending config work until the joined socket has made the page start
		// its naming page.
		AppStart.settle();
		Intent naming = shadowOf(page).getNextStartedActivity();
		assertEquals(EplugModInfoActivity.class.getName(), naming.getComponent().getClassName());
		EplugModInfoActivity first = Robolectric.buildActivity(EplugModInfoActivity.class, naming).setup().get();
		// The first naming page starts the second one during setup, with no input needed.
		EplugModInfoNewActivity name = Robolectric.buildActivity(EplugModInfoNewActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
		((EditText) name.findViewById(R.id.edit_socket_name)).setText("Porch socket");
		((EditText) name.findViewById(R.id.edit_socket_pwd)).setText("246810");
		((EditText) name.findViewById(R.id.edit_socket_pwd_confirm)).setText("246810");
		// The name is saved with matching password and confirmation fields, both "246810".
		name.findViewById(R.id.btn_linkage_ok).performClick();
		AppStart.settle();
		// The home rows map serial numbers to shown names; the new socket's serial must map to the
		// typed name.
		assertEquals("Porch socket", HomeRows.shown().get(900100000023L));
	}

	@Test
	public void wifiOffClosesThePage() {
		// Only the service is started, with no login, because the page should close on the Wi-Fi
		// check before it needs one.
		AppStart.service();
		SmartSocketConfigerTwoActivity page = open(false);
		assertEquals(page.getString(R.string.check_wifi), ShadowToast.getTextOfLatestToast());
		assertTrue(page.isFinishing());
	}
}
