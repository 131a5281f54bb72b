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

import testutil.DeviceAccount;
import testutil.RfGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class WuKongLearnActivityTest {

	private DevInfo dev;

	/** Opens the page as the panel's "add a snapshot key" choice does, types name and taps next. */
	private WuKongLearnActivity snapshot(String name) {
		dev = DeviceAccount.login("900100000016");
		Intent it = new Intent().putExtra("handle", dev.handle).putExtra(WuKongActivity.SF_KEY_ID, (byte) 0)
				.putExtra(WuKongActivity.SF_ACTION_KEY, WuKongActivity.SF_ACTION_KEY_SNAPSHOT)
				.putExtra(WuKongActivity.SF_ACTION_NEED_LEARN_CODE, true);
		WuKongLearnActivity page = Robolectric.buildActivity(WuKongLearnActivity.class, it).setup().get();
		((ClearableLinedEditText) page.findViewById(R.id.wukong_learn_edit_name)).getEditText().setText(name);
		page.findViewById(R.id.wukong_learn_next_step).performClick();
		return page;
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
		ClibNative.Call before = RfGateway.lastCall("ClAcSetKeyInfoV2");
		WuKongLearnActivity page = snapshot("");
		assertEquals(page.getString(R.string.health_enter_name), ShadowToast.getTextOfLatestToast());
		assertSame(before, RfGateway.lastCall("ClAcSetKeyInfoV2"));
	}
}
