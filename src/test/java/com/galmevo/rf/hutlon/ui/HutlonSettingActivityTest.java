package com.galmevo.rf.hutlon.ui;

import com.galmevo.airplug.R;
import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.HtlNoticeParam;
import com.ixnezo.clib.Obj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.RfGateway;
import testutil.TabPage;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HutlonSettingActivityTest {

	@Test
	public void allNoticesSwitchTurnsTheLocksRemindersOn() {
		Obj lock = RfGateway.slave(300100000049L);
		HutlonSettingActivity page = TabPage.ofSlave(lock, HutlonTabActivity.class, 3, HutlonSettingActivity.class);
		page.findViewById(R.id.checkbox_setting_notify_all).performClick();
		ClibNative.Call call = RfGateway.lastCall("ClHtlNoticeSet");
		assertEquals(lock.handle, call.args[0]);
		assertEquals(17, ((HtlNoticeParam) call.args[1]).sbit_temp);
	}
}
