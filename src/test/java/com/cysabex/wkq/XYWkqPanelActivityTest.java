package com.cysabex.wkq;

import android.content.Intent;
import android.os.Looper;

import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.LanguageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import testutil.DeviceAccount;
import testutil.RfGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The XY flavour: its application installs XYTypeHelper; the device list row opens the panel with the device handle. */
@RunWith(RobolectricTestRunner.class)
@Config(application = XYApplication.class)
public class XYWkqPanelActivityTest {

	private DevInfo dev;
	private XYWkqPanelActivity panel;

	@Before
	public void openFromListRow() {
		dev = DeviceAccount.login("900100000083");
		panel = Robolectric.buildActivity(XYWkqPanelActivity.class, new Intent().putExtra("handle", dev.handle)).setup().get();
		ClibNative.calls.clear();
	}

	@After
	public void leaveTheFlavour() {
		// XYTypeHelper.setConfig changed the shared Config and language defaults; later tests run in the
		// default app, with the SDK state (initialised once per run) carried over
		com.ixnezo.utils.Config xy = com.ixnezo.utils.Config._instance;
		com.ixnezo.utils.Config._instance = null;
		com.ixnezo.utils.Config fresh = com.ixnezo.utils.Config.getInstance(RuntimeEnvironment.getApplication());
		fresh.isClibInit = xy.isClibInit;
		fresh.setCLibInfo(xy.getCLibInfo());
		LanguageManager.getInstance().setDefLanguage(LanguageManager.LanguageId.LANG_EN);
	}

	private ClibNative.Call tap(int id, String call) {
		panel.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return RfGateway.lastCall(call);
	}

	@Test
	public void powerButtonTurnsThisThermostatOff() {
		ClibNative.Call call = tap(R.id.xywk_on, "ClXyCtrlOnoff");
		assertNotNull(call);
		assertEquals(dev.handle, call.args[0]);
		assertEquals(0, call.args[1]);
	}

	@Test
	public void temperatureUpSendsOneDegreeMore() {
		ClibNative.Call call = tap(R.id.xywk_temp_asc, "ClXyCtrlTemp");
		assertNotNull(call);
		assertEquals(dev.handle, call.args[0]);
		assertEquals(23, call.args[1]);
	}
}
