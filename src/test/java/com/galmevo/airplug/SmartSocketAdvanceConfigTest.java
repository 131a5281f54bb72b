package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.eplug.EplugModInfoActivity;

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
import static org.robolectric.Shadows.shadowOf;

/** C1: the smart config page's advance mode, apart from SmartSocketConfigerTwoActivityTest, whose socket joins at once. */
@RunWith(RobolectricTestRunner.class)
public class SmartSocketAdvanceConfigTest {

	/** The sample model, whose socket 900100000023 joins HomeNet only 250 s after the smart config. */
	@BeforeClass
	public static void model() throws IOException {
		JSONObject model = AppStart.sampleModel();
		model.getJSONArray("devices").getJSONObject(1).put("join_secs", 250);
		AppStart.useModel(model);
	}

	/** The four minutes find nothing; the offer's "Yes" runs the advance steps, which find the socket and open its naming page. */
	@Test
	public void advanceModeFindsTheLateSocket() {
		Family.login();
		Context app = RuntimeEnvironment.getApplication();
		PhoneWifi.join("HomeNet", true);
		SmartSocketConfigerTwoActivity page = Robolectric.buildActivity(SmartSocketConfigerTwoActivity.class,
				new Intent(app, SmartSocketConfigerTwoActivity.class).putExtra("user_handle", 0)).setup().get();
		((EditText) page.findViewById(R.id.smart_socket_configer_wifipwd)).setText("wifi-pass");
		page.findViewById(R.id.smart_socket_configer_begin).performClick();
		// the count's 240 ticks, each run a little after its second, offer advance mode
		for (int i = 0; i < 250 && ShadowDialog.getLatestDialog() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), page.getString(R.string.common_yes)).performClick();
		assertArrayEquals(new Object[] {"HomeNet", "wifi-pass", (byte) 7}, RfGateway.lastCall("ClAdvanceSmartConfig").args);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		AppStart.settle();
		assertEquals(EplugModInfoActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}
}
