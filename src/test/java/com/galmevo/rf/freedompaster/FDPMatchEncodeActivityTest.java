package com.galmevo.rf.freedompaster;

import android.content.Intent;
import android.os.Looper;

import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.RFWukongSmartSettingActivity;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.Obj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.RfGateway;
import testutil.SettingsRow;
import testutil.TabPage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FDPMatchEncodeActivityTest {

	/** Opens pairing from the controller's settings tab; its loader spins forever, so the looper runs task by task, never to idle. */
	private static FDPMatchEncodeActivity startPairing(Obj remote) {
		RFWukongSmartSettingActivity set = TabPage.ofSlave(remote, RFWuKongTabActivity.class, 1, RFWukongSmartSettingActivity.class);
		SettingsRow.find(set, R.string.v3_list_long_changmatch).findViewById(R.id.ll_item_root).performClick();
		Intent it = shadowOf(set).getNextStartedActivity();
		return Robolectric.buildActivity(FDPMatchEncodeActivity.class, it).create().start().resume().get();
	}

	@Test
	public void pairingStartsTheMatchOnTheController() {
		Obj remote = RfGateway.slave(300100000065L);
		startPairing(remote);
		assertArrayEquals(new Object[] {remote.handle, (byte) 5, (byte) 0}, RfGateway.lastCall("ClRfAirIrCtrl").args);
	}

	@Test
	public void irTimeoutStopsTheMatchAndShowsTheFailPage() {
		Obj remote = RfGateway.slave(300100000065L);
		FDPMatchEncodeActivity page = startPairing(remote);
		CLib.sendEvent(1, 1259, remote.handle, 0);
		for (int i = 0; i < 50 && !page.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertArrayEquals(new Object[] {remote.handle, (byte) 6, (byte) 0}, RfGateway.lastCall("ClRfAirIrCtrl").args);
		Intent fail = shadowOf(page).getNextStartedActivity();
		assertEquals(FDPMatchFailActivity.class.getName(), fail.getComponent().getClassName());
		assertEquals(remote.handle, fail.getIntExtra("handle", 0));
		assertTrue(page.isFinishing());
	}
}
