/*
 * Runs a local HTTP server on port 8899 to answer the app's upgrade requests, sets the phone's
 * active network type, and opens Settings to tap the upgrade row. The server answers the version
 * query with a newer release whose download path points back at itself, and every path it serves
 * is recorded in asked. Tests then accept the offer dialog, and on mobile also the second
 * confirmation, then poll asked until the app file is requested.
 */
package com.ixnezo.http;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galmevo.airplug.R;
import com.galmevo.airplug.SystemSettingsActivity;
import com.galmevo.airplug.UpdateService;
import com.ixnezo.utils.Config;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import testutil.AppStart;
import testutil.Family;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** K2: Settings asks the upgrade server of R.string.app_upgrade_url (this machine) and downloads the new app. */
@RunWith(RobolectricTestRunner.class)
public class AppUpgradeHelperTest {

	private HttpServer server;
	/**
	 * The server's handler threads add to this list while the test thread reads it, so a
	 * copy-on-write list keeps both sides consistent without locks.
	 */
	private final List<String> asked = new CopyOnWriteArrayList<String>();

	/**
	 * Registers a handler at path that records the request path and replies 200 with body as
	 * UTF-8. It sends the exact byte length before the body and closes the stream to end the
	 * exchange.
	 */
	private void serve(String path, final String body) {
		server.createContext(path, new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				asked.add(ex.getRequestURI().getPath());
				byte[] b = body.getBytes("UTF-8");
				ex.sendResponseHeaders(200, b.length);
				OutputStream os = ex.getResponseBody();
				os.write(b);
				os.close();
			}
		});
	}

	@After
	public void stop() {
		// Stopping with delay 0 frees port 8899 at once, so the next test can bind it again.
		server.stop(0);
	}

	/** Settings, on a phone whose active network is of the given type, asks the server, which offers a new version. */
	private SystemSettingsActivity upgradeOffered(int networkType) throws IOException {
		// A new server is created for each test; a backlog of 0 leaves the queue size to the
		// system default.
		server = HttpServer.create(new InetSocketAddress("localhost", 8899), 0);
		serve("/PHPproject/Home/Appfun/app_upgrade", "{\"result\":0,\"version\":\"99.0\",\"desc\":\"new\",\"downpath\":\"http://localhost:8899/app.apk\"}");
		serve("/app.apk", "apk");
		server.start();
		Application app = RuntimeEnvironment.getApplication();
		// The shadow ConnectivityManager reports a connected active network of the given type,
		// which decides whether the extra mobile prompt appears.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, networkType, 0, true, NetworkInfo.State.CONNECTED));
		AppStart.service();
		// Robolectric does not start a real service on bind, so the binder of a service
		// Robolectric created is returned to any bindService call for this intent.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, UpdateService.class),
				new ComponentName(app, UpdateService.class), Robolectric.buildService(UpdateService.class).create().get().onBind(null));
		// Set before Settings is built, so the page treats upgrades as supported from the start.
		Config.getInstance(app).is_support_app_upgrade = true; // a build with app upgrades
		SystemSettingsActivity page = Robolectric.buildActivity(SystemSettingsActivity.class).setup().get();
		page.findViewById(R.id.rel_upgrade_detail).performClick();
		// Settles at most 20 times and stops as soon as the offer dialog appears; if none appears,
		// the later dialog clicks fail.
		for (int i = 0; i < 20 && ShadowDialog.getLatestDialog() == null; i++) {
			AppStart.settle();
		}
		return page;
	}

	private void waitForTheApp() throws InterruptedException {
		// Polls every 100 ms for at most 50 rounds, about 5 s, because the download runs on
		// threads the looper does not drive.
		for (int i = 0; i < 50 && !asked.contains("/app.apk"); i++) {
			Thread.sleep(100);
		}
	}

	@Test
	public void newVersionIsDownloadedFromTheUpgradeServer() throws Exception {
		SystemSettingsActivity page = upgradeOffered(ConnectivityManager.TYPE_WIFI);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(Family.clickText(offer.getWindow().getDecorView(), page.getString(R.string.advlevel)));
		waitForTheApp();
		// asked is the failure message, so the paths actually requested show up when one is
		// missing.
		assertTrue(asked.toString(), asked.contains("/PHPproject/Home/Appfun/app_upgrade") && asked.contains("/app.apk"));
	}

	@Test
	public void newVersionIsDownloadedWithoutWifiOnceTheUserAgrees() throws Exception {
		SystemSettingsActivity page = upgradeOffered(ConnectivityManager.TYPE_MOBILE);
		assertTrue(Family.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), page.getString(R.string.advlevel)));
		// on a mobile network the app asks once more; OK downloads
		assertTrue(Family.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), page.getString(R.string.common_ok)));
		waitForTheApp();
		assertTrue(asked.toString(), asked.contains("/app.apk"));
	}
}
