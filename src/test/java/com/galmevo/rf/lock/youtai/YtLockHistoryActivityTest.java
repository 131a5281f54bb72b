package com.galmevo.rf.lock.youtai;

import android.os.Looper;

import com.galmevo.airplug.R;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.Obj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import testutil.RfGateway;
import testutil.TabPage;
import testutil.Views;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YtLockHistoryActivityTest {

	@Test
	public void recordsTheLockSendsAreListedWithWhatHappened() {
		Obj lock = RfGateway.slave(300100000038L);
		YtLockHistoryActivity page = TabPage.ofSlave(lock, YtLockTabActivity.class, 1, YtLockHistoryActivity.class);
		CLib.sendEvent(1, 1286, lock.handle, 0);
		shadowOf(Looper.getMainLooper()).idle();
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(1480000000L * 1000));
		assertNotNull(Views.withText(page.getWindow().getDecorView(), time + "  " + page.getString(R.string.ytlock_his_doorbell)));
	}
}
