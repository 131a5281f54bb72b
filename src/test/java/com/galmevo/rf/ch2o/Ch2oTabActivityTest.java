package com.galmevo.rf.ch2o;


import com.galmevo.airplug.R;
import com.ixnezo.clib.Obj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testutil.RfGateway;
import testutil.TabPage;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class Ch2oTabActivityTest {

	@Test
	public void refreshButtonAsksTheMonitorForANewReading() {
		Obj ch2o = RfGateway.slave(300100000055L);
		Ch2oControlActivity panel = TabPage.ofSlave(ch2o, Ch2oTabActivity.class, 0, Ch2oControlActivity.class);
		panel.findViewById(R.id.hcho_btn_refresh).performClick();
		assertEquals(ch2o.handle, RfGateway.lastCall("ClRfJqFlushCh2o").args[0]);
		assertEquals(panel.getString(R.string.hcho_refresh_ok), ShadowToast.getTextOfLatestToast());
	}
}
