/*
 * One test opens the history tab of YtLockTabActivity and expects the lock's first chi record to
 * show as a row reading its time, two spaces, and the doorbell text.
 */
package com.galmevo.rf.lock.youtai;

import com.galmevo.airplug.R;
import com.ixnezo.clib.Slave;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import testutil.AppStart;
import testutil.RfGateway;
import testutil.TabPage;
import testutil.Views;

import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class YtLockHistoryActivityTest {

	@Test
	public void recordsTheLockSendsAreListedWithWhatHappened() {
		AppStart.service();
		Slave lock = (Slave) RfGateway.slave(300100000038L);
		YtLockHistoryActivity page = TabPage.ofSlave(lock, YtLockTabActivity.class, 1, YtLockHistoryActivity.class);
		AppStart.settle();
		// the record the lock answered the page's query with
		long at = lock.rfdev.chi.items[0].timestamp * 1000L;
		// The timestamp is in seconds, hence the factor of 1000. The format uses the default
		// locale and time zone, and the row text must match it exactly.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(at));
		assertNotNull(Views.withText(page.getWindow().getDecorView(), time + "  " + page.getString(R.string.ytlock_his_doorbell)));
	}
}
