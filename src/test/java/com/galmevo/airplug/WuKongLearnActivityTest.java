/*
 * Tests the page where a plug's new key is named before it is learned or snapshotted. newKey()
 * logs the plug in and builds the page with the extras the panel's add-key choices give: key id 0,
 * the action, and need-learn-code true. It then types the name, taps next and leaves dev set for
 * the assertions. snapshot() fixes the plug and the snapshot action. The checks read the last
 * ClAcSetKeyInfoV2 call RfGateway logged and the intent started after settling.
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

import testutil.AppStart;
import testutil.DeviceAccount;
import testutil.RfGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WuKongLearnActivityTest {

	private DevInfo dev;

	/** Opens the page of the plug as the panel's "add a key" choices (learn or snapshot) do, types name and taps next. */
	private WuKongLearnActivity newKey(String sn, int action, String name) {
		dev = DeviceAccount.login(sn);
		// The key id goes in as a byte, and the byte 0 is what the store call then carries as its
		// second argument.
		Intent it = new Intent().putExtra("handle", dev.handle).putExtra(WuKongActivity.SF_KEY_ID, (byte) 0)
				.putExtra(WuKongActivity.SF_ACTION_KEY, action)
				.putExtra(WuKongActivity.SF_ACTION_NEED_LEARN_CODE, true);
		WuKongLearnActivity page = Robolectric.buildActivity(WuKongLearnActivity.class, it).setup().get();
		((ClearableLinedEditText) page.findViewById(R.id.wukong_learn_edit_name)).getEditText().setText(name);
		page.findViewById(R.id.wukong_learn_next_step).performClick();
		return page;
	}

	private WuKongLearnActivity snapshot(String name) {
		return newKey("900100000016", WuKongActivity.SF_ACTION_KEY_SNAPSHOT, name);
	}

	@Test
	public void newKeyIsLearnedUnderTheIdThePlugGivesIt() {
		AppStart.service();
		WuKongLearnActivity page = newKey("900100000017", WuKongActivity.SF_ACTION_KEY_LEARN, "Sleep");
		// The call goes out with id 0 right at the tap; the plug's own id for the key comes only
		// after the settle that follows.
		assertEquals((byte) 0, RfGateway.lastCall("ClAcSetKeyInfoV2").args[1]);
		AppStart.settle();
		Intent wait = shadowOf(page).getNextStartedActivity();
		assertEquals(WuKongLearnWaitActivity.class.getName(), wait.getComponent().getClassName());
		// the plug's other key is key 1
		assertEquals((byte) 2, wait.getByteExtra("key_id", (byte) 0));
		assertEquals("Sleep", wait.getStringExtra("key_name"));
	}

	/** A plug that has no keys yet gives its first new key an id, and the learn-wait page opens for it. */
	@Test
	public void firstKeyOfAPlugWithoutKeysIsLearned() {
		AppStart.service();
		WuKongLearnActivity page = newKey("900100000016", WuKongActivity.SF_ACTION_KEY_LEARN, "Sleep");
		AppStart.settle();
		Intent wait = shadowOf(page).getNextStartedActivity();
		assertNotNull(wait);
		assertEquals(WuKongLearnWaitActivity.class.getName(), wait.getComponent().getClassName());
	}

	@Test
	public void snapshotKeyIsStoredWithItsName() {
		snapshot("Cool 24");
		ClibNative.Call call = RfGateway.lastCall("ClAcSetKeyInfoV2");
		assertNotNull(call);
		assertEquals(dev.handle, call.args[0]);
		assertEquals("Cool 24", call.args[2]);
		assertEquals((byte) 0x10, call.args[3]);
	}

	@Test
	public void keyWithoutNameIsRefused() {
		// The last call is read before the page is built, so assertSame shows that an empty name
		// sent no new call: the same Call object is still the last.
		ClibNative.Call before = RfGateway.lastCall("ClAcSetKeyInfoV2");
		WuKongLearnActivity page = snapshot("");
		assertEquals(page.getString(R.string.health_enter_name), ShadowToast.getTextOfLatestToast());
		assertSame(before, RfGateway.lastCall("ClAcSetKeyInfoV2"));
	}
}
