/*
 * Checks that quitting from the left menu of the tab list, opened as after a device login, logs
 * the user out, stops the service and finishes the page. UIHelper.showWujiaListPage only starts
 * the activity, so the test takes the started intent from the application and builds the tab page
 * from it. The recorded calls are cleared just before the quit tap, so the logout check sees only
 * what the quit sends.
 */
package com.galmevo.airplug;

import android.app.Application;
import android.content.Intent;

import com.ixnezo.clib.ClibNative;
import com.ixnezo.common.UIHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.AppStart;
import testutil.DeviceAccount;
import testutil.MenuRow;
import testutil.RfGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A1: quitting from the left menu (MoreMenu QUIT) of the tab list that a phone login opens. */
@RunWith(RobolectricTestRunner.class)
public class WujiaListTabActivityTest {

	@Test
	public void quitLogsOutAndStopsTheService() {
		Application app = RuntimeEnvironment.getApplication();
		AppStart.service();
		DeviceAccount.login("900100000021");
		UIHelper.showWujiaListPage(app, 0, true); // as PhoneLoginActivity does after a login
		WujiaListTabActivity page = Robolectric.buildActivity(WujiaListTabActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		page.findViewById(R.id.Button_custom_title_back).performClick(); // opens the left menu
		ClibNative.calls.clear();
		MenuRow.tap(page, R.string.more_menu_quit);
		assertNotNull(RfGateway.lastCall("ClUserLogout"));
		shadowOf(app).getNextStoppedService(); // the keep-alive daemon goes first
		// The second stopped service has to be CLibService, so the order in which the services
		// stop is part of the check.
		assertEquals(CLibService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(page.isFinishing());
	}
}
