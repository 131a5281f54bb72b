/*
 * Covers the smart config page's fallback to advance mode. A class-wide model makes the waiting
 * socket join only after 250 s, so the 240-tick count ends with nothing found and an offer dialog
 * appears. advance logs in, puts the phone on HomeNet, starts a config through begin, ticks the
 * main looper one second at a time until a dialog shows, and accepts it. The tests then advance
 * the looper clock to see either the socket found or the page stuck on a later step.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.eplug.EplugModInfoActivity;
import com.ixnezo.clib.ClibNative;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;

import testutil.AppStart;
import testutil.Family;
import testutil.PhoneWifi;
import testutil.RfGateway;
import testutil.Views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** C1: the smart config page's advance mode, apart from SmartSocketConfigerTwoActivityTest, whose socket joins at once. */
@RunWith(RobolectricTestRunner.class)
public class SmartSocketAdvanceConfigTest {

	/** The sample model, whose socket 900100000023 joins HomeNet only 250 s after the smart config. */
	@BeforeClass
	public static void model() throws IOException {
		JSONObject model = AppStart.sampleModel();
		// Devices entry 1 gets a join time of 250 s, which is longer than the 240 s count, so the
		// normal config must fail first.
		model.getJSONArray("devices").getJSONObject(1).put("join_secs", 250);
		AppStart.useModel(model);
	}

	/** The four minutes find nothing; the offer's "Yes" runs the advance steps, which find the socket and open its naming page. */
	@Test
	public void advanceModeFindsTheLateSocket() {
		SmartSocketConfigerTwoActivity page = advance("wifi-pass");
		// The advance call receives the network name, the typed password and a byte 7, in that
		// order.
		assertArrayEquals(new Object[] {"HomeNet", "wifi-pass", (byte) 7}, RfGateway.lastCall("ClAdvanceSmartConfig").args);
		// The loop in advance stops at about 241 s, so 10 s more takes the clock past the socket's
		// 250 s join time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		AppStart.settle();
		assertEquals(EplugModInfoActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	/** With a wrong password nothing joins; the seventh step's hotspot can't open here, Wi-Fi is on again and the next config runs. */
	@Test
	public void failedHotspotStepLeavesWifiOn() {
		SmartSocketConfigerTwoActivity page = advance("bad-pass");
		// the six steps before the hotspot's take 240 s; the page has reached the seventh
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(245));
		// The title template's "XX" is filled with the step counter, here "7/12".
		assertEquals(page.getString(R.string.config_advance_trying).replace("XX", "7/12"),
				((TextView) page.findViewById(R.id.config_advance_title)).getText().toString());
		// The recorded native calls are cleared so that the next lookup can only find a call made
		// by the new config.
		ClibNative.calls.clear();
		// A second config page starts on the same phone state, which shows that Wi-Fi was left
		// usable.
		begin("wifi-pass");
		assertNotNull(RfGateway.lastCall("ClStartSmartConfigByAirKiss"));
	}

	/** Opens the config page and starts a config of the phone's network with this password. */
	private static SmartSocketConfigerTwoActivity begin(String pwd) {
		// begin sets no Wi-Fi or login itself; callers must prepare both before calling it.
		Context app = RuntimeEnvironment.getApplication();
		SmartSocketConfigerTwoActivity page = Robolectric.buildActivity(SmartSocketConfigerTwoActivity.class,
				new Intent(app, SmartSocketConfigerTwoActivity.class).putExtra("user_handle", 0)).setup().get();
		((EditText) page.findViewById(R.id.smart_socket_configer_wifipwd)).setText(pwd);
		// Tapping begin starts the smart config with the password already typed into the field.
		page.findViewById(R.id.smart_socket_configer_begin).performClick();
		return page;
	}

	/** Starts a config of HomeNet with this password, lets the count's 240 ticks run out and takes the offered advance mode. */
	private static SmartSocketConfigerTwoActivity advance(String pwd) {
		// Login and Wi-Fi come before the page is built, because the page checks the phone's Wi-Fi
		// when it opens.
		Family.login();
		PhoneWifi.join("HomeNet", true);
		SmartSocketConfigerTwoActivity page = begin(pwd);
		// each tick runs a little after its second
		for (int i = 0; i < 250 && ShadowDialog.getLatestDialog() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		// The "Yes" button is looked up by text in the offer dialog's window and pressed to enter
		// advance mode.
		Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), page.getString(R.string.common_yes)).performClick();
		return page;
	}
}
