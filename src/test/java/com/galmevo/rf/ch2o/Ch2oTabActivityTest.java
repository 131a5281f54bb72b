package com.galmevo.rf.ch2o;

import android.content.Intent;

import com.galmevo.airplug.R;
import com.ixnezo.clib.Obj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
		Intent it = new Intent().putExtra("handle", ch2o.handle).putExtra("sn", ch2o.sn);
		Ch2oTabActivity tab = Robolectric.buildActivity(Ch2oTabActivity.class, it).setup().get();
		Ch2oControlActivity panel = TabPage.open(tab.getTabHost(), 0, Ch2oControlActivity.class);
		panel.findViewById(R.id.hcho_btn_refresh).performClick();
		assertEquals(ch2o.handle, RfGateway.lastCall("ClRfJqFlushCh2o").args[0]);
		assertEquals(panel.getString(R.string.hcho_refresh_ok), ShadowToast.getTextOfLatestToast());
	}
}
