package com.galmevo.rf.sc;

import android.content.Intent;

import com.galmevo.airplug.R;
import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.Obj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.RfGateway;
import testutil.TabPage;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SensorTabTest {

	@Test
	public void sosCheckButtonClearsTheAlarm() {
		Obj sos = RfGateway.slave(300100000057L);
		Intent it = new Intent().putExtra("isShowHistory", false).putExtra("handle", sos.handle);
		SensorControlActivity panel = TabPage.open(SensorTab.class, it, 0, SensorControlActivity.class);
		panel.findViewById(R.id.btn_check).performClick();
		assertEquals(sos.handle, RfGateway.lastCall("ClRfSetAlarmClc").args[0]);
	}
}
