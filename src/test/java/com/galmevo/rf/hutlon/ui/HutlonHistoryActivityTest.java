package com.galmevo.rf.hutlon.ui;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.Slave;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.AppStart;
import testutil.RfGateway;
import testutil.TabPage;
import testutil.Views;

import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class HutlonHistoryActivityTest {

	@Test
	public void doorOpeningIsListedUnderItsUser() {
		Slave lock = (Slave) RfGateway.slave(300100000049L);
		// the page drops records older than three months, so the model's record is dated now
		lock.rfdev.chi.items[0].timestamp = (int) (System.currentTimeMillis() / 1000);
		HutlonHistoryActivity page = TabPage.ofSlave(lock, HutlonTabActivity.class, 2, HutlonHistoryActivity.class);
		CLib.sendEvent(1, 1286, lock.handle, 0);
		AppStart.settle(); // the list's filter runs on its own thread
		assertNotNull(Views.withText(page.getWindow().getDecorView(), "Dad"));
	}
}
