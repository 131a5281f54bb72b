/*
 * Tests the wait page that learns a plug key's code once the key is named. learnKey() opens the
 * naming page for plug 900100000017's key 1 and taps next without settling. It checks the wait
 * page was started, builds it and asserts the learn call carried the handle and key 1. The success
 * test follows the new-key path on plug 900100000016. It names the key, taps, settles for the
 * plug's id, taps again, then settles the wait page. Outcomes are read from the latest toast, the
 * last ClAcSetKeyInfoV2 call and isFinishing().
 */
package com.galmevo.airplug;

import android.content.Intent;

import com.galmevo.linkage.family.ClearableLinedEditText;
import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.DevInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import testutil.AppStart;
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

	/** Taps next on the naming page of the window plug's unlearned key 1, as a tap on that key opens it, and starts the wait page. */
	private WuKongLearnWaitActivity learnKey() {
		AppStart.service();
		dev = DeviceAccount.login("900100000017");
		Intent it = new Intent().putExtra("handle", dev.handle).putExtra(WuKongActivity.SF_KEY_ID, (byte) 1)
				.putExtra(WuKongActivity.SF_ACTION_KEY, WuKongActivity.SF_ACTION_KEY_LEARN)
				.putExtra(WuKongActivity.SF_ACTION_NEED_LEARN_CODE, true);
		WuKongLearnActivity name = Robolectric.buildActivity(WuKongLearnActivity.class, it).setup().get();
		// The name field is left untouched; for this key the tap must start the wait page at once,
		// with no settle in between.
		name.findViewById(R.id.wukong_learn_next_step).performClick();
		Intent wait = shadowOf(name).getNextStartedActivity();
		assertEquals(WuKongLearnWaitActivity.class.getName(), wait.getComponent().getClassName());
		WuKongLearnWaitActivity page = Robolectric.buildActivity(WuKongLearnWaitActivity.class, wait).setup().get();
		// assertArrayEquals compares boxed elements, so the key must be the Byte 1; an Integer 1
		// would not equal it.
		assertArrayEquals(new Object[] {dev.handle, (byte) 1}, RfGateway.lastCall("ClAcStartLearnKey").args);
		return page;
	}

	@Test
	public void learnedCodeIsStoredUnderTheKeyName() {
		AppStart.service();
		dev = DeviceAccount.login("900100000016");
		// as the panel's "learn" choice opens the naming page of a new key
		Intent it = new Intent().putExtra("handle", dev.handle).putExtra(WuKongActivity.SF_KEY_ID, (byte) 0)
				.putExtra(WuKongActivity.SF_ACTION_KEY, WuKongActivity.SF_ACTION_KEY_LEARN)
				.putExtra(WuKongActivity.SF_ACTION_NEED_LEARN_CODE, true);
		WuKongLearnActivity name = Robolectric.buildActivity(WuKongLearnActivity.class, it).setup().get();
		((ClearableLinedEditText) name.findViewById(R.id.wukong_learn_edit_name)).getEditText().setText("Sleep");
		name.findViewById(R.id.wukong_learn_next_step).performClick();
		AppStart.settle(); // the plug gives the key its id; with no keys before, the next tap opens the learning
		name.findViewById(R.id.wukong_learn_next_step).performClick();
		WuKongLearnWaitActivity page = Robolectric.buildActivity(WuKongLearnWaitActivity.class, shadowOf(name).getNextStartedActivity()).setup().get();
		AppStart.settle();
		// The success text's XX placeholder takes the key name, so a text "XX learned" would be
		// expected as "Sleep learned".
		assertEquals(page.getString(R.string.wukong_learn_fuc_success).replace("XX", "Sleep"), ShadowToast.getTextOfLatestToast());
		ClibNative.Call call = RfGateway.lastCall("ClAcSetKeyInfoV2");
		// Arrays.copyOf keeps only the first four arguments, so later ones are not compared; the
		// key is stored under 1, not the 0 the naming page was opened with.
		assertArrayEquals(new Object[] {dev.handle, (byte) 1, "Sleep", (byte) 0x29}, Arrays.copyOf(call.args, 4));
		assertTrue(page.isFinishing());
	}

	@Test
	public void timeoutClosesThePageWithoutStoringTheKey() {
		// Read before learnKey() runs, so assertSame proves that the timeout path stored nothing.
		ClibNative.Call before = RfGateway.lastCall("ClAcSetKeyInfoV2");
		WuKongLearnWaitActivity page = learnKey();
		AppStart.settle();
		assertEquals(page.getString(R.string.wukong_edit_learn_key_failed), ShadowToast.getTextOfLatestToast());
		assertTrue(page.isFinishing());
		assertSame(before, RfGateway.lastCall("ClAcSetKeyInfoV2"));
	}
}
