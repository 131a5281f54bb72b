/*
 * Exercises the air plug naming and code-matching page. The class model adds plug 900100000020,
 * which joins a HomeNet smart config after one second, so the first test can follow a config into
 * this page while the plug's online time is still 0. The other tests log in sample plug
 * 900100000016 and open the page as the settings tab does, or directly with change-match extras.
 * They check the start of a code match, the switch to another matched code, and the refusal of an
 * empty name. Gateway calls are read from RfGateway, and results are read from toasts and dialogs.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galmevo.airplug.smartsettings.AirPlugSmartSettingsActivity;
import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.DevInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;

import testutil.AppStart;
import testutil.DeviceAccount;
import testutil.PhoneWifi;
import testutil.RfGateway;
import testutil.SettingsRow;
import testutil.TabPage;
import testutil.Views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmartSocketEditInfoActivityTest {

	/** The sample model, and an air plug 900100000020 that a smart config with HomeNet brings onto the LAN after a second. */
	@BeforeClass
	public static void model() throws IOException {
		JSONObject model = AppStart.sampleModel();
		// The new plug joins 1 s after a config, is logged in and online, and has password
		// "123456".
		model.getJSONArray("devices").add(JSON.parseObject("{'sn': 900100000020, 'name': '900100000020', 'password': '123456', 'join_secs': 1,"
				+ " 'sub_type': 16, 'ext_type': 1, 'is_login': true, 'is_online': true, 'status_valid': true, 'airPlug': {}}"));
		AppStart.useModel(model);
	}

	/** C3: the air plug that a smart config from "+" → "add new" brings in is named on this page, which finds it online (no poor connection). */
	@Test
	public void configuredPlugIsFoundOnline() {
		AppStart.service();
		PhoneWifi.join("HomeNet", true);
		// The config page is built directly, as "+" → "add new" would start it, with user handle
		// 0.
		SmartSocketConfigerTwoActivity config = Robolectric.buildActivity(SmartSocketConfigerTwoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SmartSocketConfigerTwoActivity.class).putExtra("user_handle", 0)).setup().get();
		((EditText) config.findViewById(R.id.smart_socket_configer_wifipwd)).setText("wifi-pass");
		config.findViewById(R.id.smart_socket_configer_begin).performClick();
		// the config page opens the naming page as soon as the plug joins, while its online time is still 0
		Intent naming = null;
		// The main looper is polled in 50 ms steps, 100 times at most, which is up to 5 s, until
		// the config page has started the naming page.
		for (int i = 0; i < 100 && naming == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			naming = shadowOf(config).getNextStartedActivity();
		}
		// The naming page is built from the started intent, so it receives the same extras the
		// config page sent.
		SmartSocketEditInfoActivity edit = Robolectric.buildActivity(SmartSocketEditInfoActivity.class, naming).setup().get();
		// so the page counts down until it finds the plug online
		assertTrue(edit.isConnectingServer);
		// After 11 s the count-down must have found the plug online, so the poor connection toast
		// must not be the latest one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertFalse(edit.getString(R.string.v3_edit_page_poor_connect).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void changeMatchMatchesThePlugToItsAirConditioner() {
		AppStart.service();
		// Logging in by serial returns the plug's DevInfo, whose handle the match calls must
		// carry.
		DevInfo dev = DeviceAccount.login("900100000016");
		// from the settings tab's "change match" row; name and SN locked, password hidden, "Begin match" by finger
		AirPlugSmartSettingsActivity set = TabPage.open(AirPlugTabActivity.class,
				new Intent().putExtra("handle", dev.handle), 1, AirPlugSmartSettingsActivity.class);
		// Tab index 1 is the settings page; clicking the row's root layout starts this page with
		// change-match extras.
		SettingsRow.find(set, R.string.v3_list_long_changmatch).findViewById(R.id.ll_item_root).performClick();
		SmartSocketEditInfoActivity edit = Robolectric.buildActivity(SmartSocketEditInfoActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
		// Begin match is pressed through touch events, the way a finger would press it.
		Views.touch(edit.findViewById(R.id.btn_begin_match));
		Intent match = shadowOf(edit).getNextStartedActivity();
		assertEquals(SmartSocketMatchActivity.class.getName(), match.getComponent().getClassName());

		SmartSocketMatchActivity page = Robolectric.buildActivity(SmartSocketMatchActivity.class, match).setup().get();
		// Building the match page starts a code match at once, with the plug's handle as the first
		// argument.
		ClibNative.Call call = RfGateway.lastCall("ClStartCodeMatch");
		assertNotNull(call);
		assertEquals(dev.handle, call.args[0]);
		// Settling lets the match result arrive, and that result brings up the on/off question
		// dialog.
		AppStart.settle();
		// the code found switches the air conditioner on and off alike: the page asks which this is
		Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), page.getString(R.string.smart_match_set_power_on)).performClick();
		// Choosing "power on" sends the plug's handle with true.
		assertArrayEquals(new Object[] {dev.handle, true}, RfGateway.lastCall("ClAcModifyMatchOnoffStatus").args);
		Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), page.getString(R.string.match_success_ok)).performClick();
		// Confirming the success dialog finishes the match page.
		assertTrue(page.isFinishing());
	}

	@Test
	public void anotherMatchedCodeBecomesThePlugsCode() {
		AppStart.service();
		DevInfo dev = DeviceAccount.login("900100000016");
		// These extras open the page in change-match mode, which lists the plug's matched codes.
		Intent it = new Intent().putExtra("dev_handle", dev.handle).putExtra("isLongChangematch", true);
		SmartSocketEditInfoActivity edit = Robolectric.buildActivity(SmartSocketEditInfoActivity.class, it).setup().get();
		ListView codes = (ListView) edit.findViewById(R.id.list_match_code);
		// Position 1 is the second matched code; clicking it asks for confirmation in a dialog.
		codes.getAdapter().getView(1, null, codes).performClick();
		Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), edit.getString(R.string.common_ok)).performClick();
		AppStart.settle();
		assertEquals(edit.getString(R.string.match_success_title), ShadowToast.getTextOfLatestToast());
		// After success the selection mark moves from row 0 to row 1, so exactly one code shows as
		// selected.
		assertEquals(View.INVISIBLE, codes.getAdapter().getView(0, null, codes).findViewById(R.id.imgv_selected).getVisibility());
		assertEquals(View.VISIBLE, codes.getAdapter().getView(1, null, codes).findViewById(R.id.imgv_selected).getVisibility());
	}

	@Test
	public void emptyNameIsRefused() {
		DevInfo dev = DeviceAccount.login("900100000016");
		SmartSocketEditInfoActivity edit = Robolectric.buildActivity(SmartSocketEditInfoActivity.class,
				new Intent().putExtra("dev_handle", dev.handle)).setup().get();
		((EditText) edit.findViewById(R.id.edit_socket_name)).setText("");
		// With an empty name, begin match starts no page and only shows the nickname hint toast.
		edit.findViewById(R.id.btn_begin_match).performClick();
		assertNull(shadowOf(edit).getNextStartedActivity());
		assertEquals(edit.getString(R.string.sys_settings_nickname_desp), ShadowToast.getTextOfLatestToast());
	}
}
