package com.galmevo.airplug;

import android.content.Intent;

import com.ixnezo.clib.AirplugTimer;
import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.DevInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.DeviceAccount;
import testutil.RfGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmartSocketTimerListActivityTest {

	@Test
	public void addedTimerIsSavedOnThePlug() {
		DevInfo dev = DeviceAccount.login("900100000016");
		// as the air plug panel's timer cell opens it
		SmartSocketTimerListActivity list = Robolectric.buildActivity(SmartSocketTimerListActivity.class,
				new Intent().putExtra("handle", dev.handle)).setup().get();
		list.imgvBtn2.performClick();
		Intent it = shadowOf(list).getNextStartedActivity();
		assertEquals(SmartSocketAddTimerActivity.class.getName(), it.getComponent().getClassName());

		SmartSocketAddTimerActivity edit = Robolectric.buildActivity(SmartSocketAddTimerActivity.class, it).setup().get();
		edit.textBtn2.performClick();
		ClibNative.Call call = RfGateway.lastCall("ClSaAirModifyTimer");
		assertNotNull(call);
		assertEquals(dev.handle, call.args[0]);
		assertTrue(call.args[1] instanceof AirplugTimer);
		assertTrue(edit.isFinishing());
	}
}
