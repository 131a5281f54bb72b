/*
 * Logs a phone user in, opens the base page, feeds one alarm event for the gateway's device into
 * the library, and checks that the alarm's text appears somewhere in the page's view tree.
 */
package com.galmevo.airplug;

import com.ixnezo.clib.CLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.AppStart;
import testutil.PhoneUser;
import testutil.Views;

import static org.junit.Assert.assertNotNull;

/** M2: a page shows a legacy alarm that a phone user's device reports (event 503), read with ClGetAlarmMsg. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	@Test
	public void gatewayAlarmIsShownOnThePage() {
		PhoneUser.login("13900000000");
		BaseActivity page = Robolectric.buildActivity(BaseActivity.class).setup().get();
		CLib.pumpEvent(503, CLib.DevLookup(900100000000L).handle, 0); // as the home gateway reports a new alarm
		// The event has been handled once settle returns, so the view search that follows sees the
		// alarm text.
		AppStart.settle();
		assertNotNull(Views.withText(page.getWindow().getDecorView(), "Front door opened"));
	}
}
