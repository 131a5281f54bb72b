/*
 * Checks how the background service works with the native library. Once the service has started,
 * the library reports its info and the config marks it initialised. A family login yields one
 * community, and logging out clears the user name. A connectivity broadcast with no active network
 * must reach the library as net type 0.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.galmevo.linkage.datas.LinkageManager;
import com.ixnezo.clib.CLib;
import com.ixnezo.utils.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.AppStart;
import testutil.Family;
import testutil.RfGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** M1: the service brings the SDK up, passes network changes to it and keeps the family data in step. */
@RunWith(RobolectricTestRunner.class)
public class CLibServiceTest {

	@Test
	public void startsTheSdkAndSyncsTheFamily() {
		AppStart.service();
		assertNotNull(CLib.ClGetInfo());
		assertTrue(Config.getInstance().isClibInit);
		Family.login();
		assertEquals(1, LinkageManager.getInstance().getCommunityNum());
		AppStart.logout(Family.USER);
		assertEquals(null, LinkageManager.getInstance().getUserName());
	}

	@Test
	public void networkLossIsPassedToTheSdk() {
		AppStart.service();
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info the phone counts as offline; after the broadcast the main
		// looper is idled so the service's receiver has run before lastCall is read.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, RfGateway.lastCall("ClSetNettype").args[0]);
	}
}
