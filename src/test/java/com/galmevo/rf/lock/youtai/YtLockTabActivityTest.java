/*
 * Tests for the three tabs of YtLockTabActivity on the sample Youtai lock. The @Before method
 * opens the control tab for every test. So panel is always ready, and tests for other tabs open
 * them on top of an already built control page.
 */
package com.galmevo.rf.lock.youtai;


import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.YTDoorLockSmartSettingsActivity;
import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.Obj;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testutil.AppStart;
import testutil.RfGateway;
import testutil.TabPage;
import testutil.Views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class YtLockTabActivityTest {

	private Obj lock;
	private YtLockControlActivity panel;

	@Before
	public void openControlTab() {
		lock = RfGateway.slave(300100000038L);
		panel = TabPage.ofSlave(lock, YtLockTabActivity.class, 0, YtLockControlActivity.class);
	}

	@Test
	public void historyTabAsksTheLockForItsRecords() {
		TabPage.ofSlave(lock, YtLockTabActivity.class, 1, YtLockHistoryActivity.class);
		// Opening the history tab is enough to send ClSaPublicHistoryQuery with the lock's handle
		// first.
		assertEquals(lock.handle, RfGateway.lastCall("ClSaPublicHistoryQuery").args[0]);
	}

	@Test
	public void settingsTabShowsTheLocksAlarmRing() {
		YTDoorLockSmartSettingsActivity set = TabPage.ofSlave(lock, YtLockTabActivity.class, 2, YTDoorLockSmartSettingsActivity.class);
		ListView list = (ListView) set.findViewById(R.id.lv_smart_settings);
		// Row 0 of the settings list is the alarm-ring row, showing magnet_system_default.
		assertNotNull(Views.withText(list.getAdapter().getView(0, null, list), set.getString(R.string.magnet_system_default)));
	}

	/** Armed from the panel, the lock shows itself armed also on the panel opened again. */
	@Test
	public void armedLockStaysArmedAfterReopening() {
		TextView guard = (TextView) panel.findViewById(R.id.tv_ytlock_guard);
		// The armed state is read from the text colour of tv_ytlock_guard. The colour changes at
		// once on the click, before settle.
		int disarmed = guard.getCurrentTextColor();
		panel.findViewById(R.id.ll_ytlock_guard).performClick();
		int armed = guard.getCurrentTextColor();
		assertNotEquals(disarmed, armed);
		AppStart.settle();
		YtLockControlActivity again = TabPage.ofSlave(lock, YtLockTabActivity.class, 0, YtLockControlActivity.class);
		// A newly opened control page must show the armed colour, so the state is kept with the
		// lock and not only in the old page.
		assertEquals(armed, ((TextView) again.findViewById(R.id.tv_ytlock_guard)).getCurrentTextColor());
	}

	@Test
	public void unlockTapSendsUnlockWithoutPassword() {
		panel.findViewById(R.id.ll_yt_unlock).performClick();
		ClibNative.Call call = RfGateway.lastCall("ClYTRFDoorLockCtrl");
		// The whole array is compared: the handle, byte 0, false and -1, in that order.
		assertArrayEquals(new Object[] {lock.handle, (byte) 0, false, -1}, call.args);
	}

	@Test
	public void secondTapWhileUnlockingSendsNothing() {
		panel.findViewById(R.id.ll_yt_unlock).performClick();
		// n is the call count after the first tap. A second tap while that unlock is pending must
		// add no call and shows youtai_unlocking instead.
		int n = ClibNative.calls.size();
		panel.findViewById(R.id.ll_yt_unlock).performClick();
		assertEquals(n, ClibNative.calls.size());
		assertEquals(panel.getString(R.string.youtai_unlocking), ShadowToast.getTextOfLatestToast());
	}
}
