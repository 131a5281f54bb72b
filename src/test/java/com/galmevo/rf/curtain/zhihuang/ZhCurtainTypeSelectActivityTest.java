/*
 * Drives the curtain's first use through the home page's device callback. The callback starts the
 * type selection page. Choosing a mounting and a style enables OK, which sends ClZhMotorTypeSet
 * and starts the tab activity. The test then checks that the choice was kept: the curtain's row
 * goes to the tabs and its motor info holds type 1, index 1.
 */
package com.galmevo.rf.curtain.zhihuang;

import android.content.Intent;
import android.os.Bundle;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.ZhMotorInfo;
import com.ixnezo.devtype.ShareData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.RfGateway;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZhCurtainTypeSelectActivityTest {

	@Test
	public void firstUseAsksForTheTypeThenOpensTheCurtainTabs() {
		Obj curtain = RfGateway.slave(300100000066L);
		// A bare BaseActivity stands in for the home page, so the page started by the callback can
		// be read from its shadow.
		BaseActivity home = Robolectric.buildActivity(BaseActivity.class).setup().get();
		Bundle b = new Bundle();
		b.putInt("handle", curtain.handle);
		b.putLong("sn", curtain.sn);
		// gotoControlPage gets the bundle with the curtain's handle and serial, the same keys the
		// home list puts in it.
		ShareData.getDevTypeCallback().gotoControlPage(30, 66, home, b);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(ZhCurtainTypeSelectActivity.class.getName(), next.getComponent().getClassName());

		ZhCurtainTypeSelectActivity page = Robolectric.buildActivity(ZhCurtainTypeSelectActivity.class, next).setup().get();
		// OK stays disabled until both a type and a style are chosen.
		assertFalse(page.findViewById(R.id.btn_curtain_sel_type_ok).isEnabled());
		page.findViewById(R.id.rl_curtain_updown).performClick();
		page.findViewById(R.id.tv_curtain_style_screen).performClick();
		page.findViewById(R.id.btn_curtain_sel_type_ok).performClick();
		// The up-down mounting and the screen style are sent as the bytes 1 and 1 after the
		// handle.
		assertArrayEquals(new Object[] {curtain.handle, (byte) 1, (byte) 1}, RfGateway.lastCall("ClZhMotorTypeSet").args);
		assertEquals(ZhCurtainTabActivity.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		// the curtain keeps the type and style chosen: its row now opens the tabs
		assertEquals(ZhCurtainTabActivity.class.getName(), RfGateway.row(curtain).getComponent().getClassName());
		ZhMotorInfo motor = ZhCurtainDevUtils.getMotorInfo(curtain.handle);
		// Both fields are copied into one array so that a single assertion compares type and
		// index.
		assertArrayEquals(new byte[] {1, 1}, new byte[] {motor.type, motor.index});
	}
}
