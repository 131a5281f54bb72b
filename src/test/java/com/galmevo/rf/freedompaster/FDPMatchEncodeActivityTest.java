/*
 * Tests the pairing page that the controller's settings tab opens. startPairing follows the
 * settings row to the page and resumes it without idling. runUntilClosed then steps the main
 * looper one task at a time until the page finishes. The tests check the first and last
 * ClRfAirIrCtrl calls, the toast and the page started next, on success, on an IR timeout, and when
 * the user leaves for another app partway through and comes back.
 */
package com.galmevo.rf.freedompaster;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.RFWukongSmartSettingActivity;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfWukongPair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import testutil.AppStart;
import testutil.RfGateway;
import testutil.SettingsRow;
import testutil.TabPage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FDPMatchEncodeActivityTest {

	/** Opens pairing from the controller's settings tab; its loader spins forever, so the looper runs task by task, never to idle. */
	private static FDPMatchEncodeActivity startPairing(Obj remote) {
		// Tab index 1 of the controller's tab activity holds the smart settings page.
		RFWukongSmartSettingActivity set = TabPage.ofSlave(remote, RFWuKongTabActivity.class, 1, RFWukongSmartSettingActivity.class);
		SettingsRow.find(set, R.string.v3_list_long_changmatch).findViewById(R.id.ll_item_root).performClick();
		Intent it = shadowOf(set).getNextStartedActivity();
		// The page is only created, started and resumed; setup() would also idle the looper, which
		// the spinning loader never lets finish.
		return Robolectric.buildActivity(FDPMatchEncodeActivity.class, it).create().start().resume().get();
	}

	/** Runs the pairing's steps, each paced by the page, until the page closes. */
	private static void runUntilClosed(FDPMatchEncodeActivity page) {
		// The 5000-task cap ends the loop if the page never finishes, so the assertions after it
		// fail instead of the test hanging.
		for (int i = 0; i < 5000 && !page.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	@Test
	public void pairingWithTheAirConditionersRemoteSucceeds() {
		AppStart.service();
		Obj remote = RfGateway.slave(300100000065L);
		FDPMatchEncodeActivity page = startPairing(remote);
		// Opening the page sends ClRfAirIrCtrl with 5 and 0 straight away, before any looper task
		// has run.
		assertArrayEquals(new Object[] {remote.handle, (byte) 5, (byte) 0}, RfGateway.lastCall("ClRfAirIrCtrl").args);
		runUntilClosed(page);
		// On success the page toasts the match title, starts the orientation page and finishes.
		assertEquals(page.getString(R.string.match_success_title), ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(FDPOrientationActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(page.isFinishing());
	}

	@Test
	public void irTimeoutStopsTheMatchAndShowsTheFailPage() {
		AppStart.service();
		// no remote of an air conditioner in this controller's room
		Obj remote = RfGateway.slave(300100000165L);
		FDPMatchEncodeActivity page = startPairing(remote);
		runUntilClosed(page);
		// By the end the last IR command is 6 with 0.
		assertArrayEquals(new Object[] {remote.handle, (byte) 6, (byte) 0}, RfGateway.lastCall("ClRfAirIrCtrl").args);
		Intent fail = shadowOf(page).getNextStartedActivity();
		assertEquals(FDPMatchFailActivity.class.getName(), fail.getComponent().getClassName());
		assertEquals(remote.handle, fail.getIntExtra("handle", 0));
		// The fail page gets the controller's handle and the timeout error code as extras.
		assertEquals(RfWukongPair.MS_WK_ERR_DEV_WAIT_IR_TIME_OUT, fail.getIntExtra("errCode", 0));
		assertTrue(page.isFinishing());
	}

	@Test
	public void pairingLeftForAnotherAppGoesOnWhenTheUserComesBack() {
		AppStart.service();
		Obj remote = RfGateway.slave(300100000065L);
		RFWukongSmartSettingActivity set = TabPage.ofSlave(remote, RFWuKongTabActivity.class, 1, RFWukongSmartSettingActivity.class);
		SettingsRow.find(set, R.string.v3_list_long_changmatch).findViewById(R.id.ll_item_root).performClick();
		ActivityController<FDPMatchEncodeActivity> pairing = Robolectric.buildActivity(FDPMatchEncodeActivity.class,
				shadowOf(set).getNextStartedActivity()).create().start().resume();
		FDPMatchEncodeActivity page = pairing.get();
		// Tasks run only until the page's count field reaches 2, so the pause falls in the middle
		// of the pairing.
		for (int i = 0; i < 5000 && page.count < 2; i++) { // the code is being downloaded
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// saveInstanceState between pause and stop matches what Android does when the app goes to
		// the background.
		pairing.pause().saveInstanceState(new Bundle()).stop(); // the user switches to another app
		// 5000 tasks run while the page is stopped, and it must not finish in that time.
		for (int i = 0; i < 5000; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertFalse(page.isFinishing());

		// After restart and resume the same page instance carries the pairing to the orientation
		// page.
		pairing.restart().resume();
		runUntilClosed(page);
		assertEquals(FDPOrientationActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}
}
