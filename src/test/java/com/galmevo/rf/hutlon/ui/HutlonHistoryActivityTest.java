/*
 * Opens the lock's history tab (tab 2) after the service has started and checks that the user name
 * "Dad" appears once the list's background filtering has settled.
 */
package com.galmevo.rf.hutlon.ui;

import com.ixnezo.clib.Obj;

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
		AppStart.service();
		Obj lock = RfGateway.slave(300100000049L);
		HutlonHistoryActivity page = TabPage.ofSlave(lock, HutlonTabActivity.class, 2, HutlonHistoryActivity.class);
		// Without this wait the filter's result may not have reached the list, and the name would
		// not be found yet.
		AppStart.settle(); // the list's filter runs on its own thread
		assertNotNull(Views.withText(page.getWindow().getDecorView(), "Dad"));
	}
}
