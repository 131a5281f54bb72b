package com.galmevo.airplug;

import android.content.Intent;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.DevInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.DeviceAccount;
import testutil.RfGateway;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WuKongLearnWaitActivityTest {

	private DevInfo dev;

	/** Taps next on the naming page of the plug's unlearned key 1, as a tap on that key opens it, and starts the wait page. */
	private WuKongLearnWaitActivity learnKey() {
		dev = DeviceAccount.login("900100000017");
		Intent it = new Intent().putExtra("handle", dev.handle).putExtra(WuKongActivity.SF_KEY_ID, (byte) 1)
				.putExtra(WuKongActivity.SF_ACTION_KEY, WuKongActivity.SF_ACTION_KEY_LEARN)
				.putExtra(WuKongActivity.SF_ACTION_NEED_LEARN_CODE, true);
		WuKongLearnActivity name = Robolectric.buildActivity(WuKongLearnActivity.class, it).setup().get();
		name.findViewById(R.id.wukong_learn_next_step).performClick();
		Intent wait = shadowOf(name).getNextStartedActivity();
		assertEquals(WuKongLearnWaitActivity.class.getName(), wait.getComponent().getClassName());
		WuKongLearnWaitActivity page = Robolectric.buildActivity(WuKongLearnWaitActivity.class, wait).setup().get();
		assertArrayEquals(new Object[] {dev.handle, (byte) 1}, RfGateway.lastCall("ClAcStartLearnKey").args);
		return page;
	}

	@Test
	public void learnedCodeIsStoredUnderTheKeyName() {
		WuKongLearnWaitActivity page = learnKey();
		CLib.sendEvent(1, 1268, dev.handle, 0);
		shadowOf(page.getMainLooper()).idle();
		ClibNative.Call call = RfGateway.lastCall("ClAcSetKeyInfoV2");
		assertEquals((byte) 1, call.args[1]);
		assertEquals("Power", call.args[2]);
		assertEquals((byte) 0x29, call.args[3]);
		assertTrue(page.isFinishing());
	}

	@Test
	public void timeoutClosesThePageWithoutStoringTheKey() {
		ClibNative.Call before = RfGateway.lastCall("ClAcSetKeyInfoV2");
		WuKongLearnWaitActivity page = learnKey();
		CLib.sendEvent(1, 1267, dev.handle, 0);
		shadowOf(page.getMainLooper()).idle();
		assertTrue(page.isFinishing());
		assertSame(before, RfGateway.lastCall("ClAcSetKeyInfoV2"));
	}
}
