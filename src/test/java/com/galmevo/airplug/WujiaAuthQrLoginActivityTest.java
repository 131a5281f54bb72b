/*
 * Drives the home page's "+" menu scan under Robolectric and checks which page each kind of QR
 * text leads to, then follows two of those pages further. scan starts the service and hands over
 * to scanAtHome. scanAtHome opens the home page, picks the scan entry from the menu dialog and
 * feeds the code back as the scanner's result. It then records the page the home starts in the
 * field next, which the share-code test reuses to build that page. The confirmation test serves
 * replies from a local HTTP server on a free port and stops it in finally, so a failed assertion
 * does not leave it running.
 */
package com.galmevo.airplug;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import testutil.AppStart;
import testutil.Family;
import testutil.HomeRows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A7 and C6: what the home page does with a QR code read by "+" → scan. */
@RunWith(RobolectricTestRunner.class)
public class WujiaAuthQrLoginActivityTest {

	/** The page the last scan opened. */
	private Intent next;

	/** Scans through the home "+" menu; returns the page the home opens for the code read. */
	private String scan(String code) {
		// The service has to be running before the home page is built, because scanAtHome does not
		// start it.
		AppStart.service();
		return scanAtHome(code);
	}

	/** The same once the service runs (a family logged in). */
	private String scanAtHome(String code) {
		// setup() runs create, start and resume, so the title buttons exist and can be clicked at
		// once.
		LinkageTabActivity home = Robolectric.buildActivity(LinkageTabActivity.class).setup().get();
		home.findViewById(R.id.img_custom_title_btn2).performClick();
		// The "+" button opens a dialog, and the scan entry is found by its localized text in that
		// dialog's window, so it follows the string resource rather than a view id.
		Family.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), home.getString(R.string.scan_qr_code));
		ShadowActivity.IntentForResult scanner = shadowOf(home).getNextStartedActivityForResult();
		// The code comes back under the extra "RESULT" with RESULT_OK, for the same intent the
		// home started for a result, in place of the scanner page.
		shadowOf(home).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("RESULT", code));
		next = shadowOf(home).getNextStartedActivity();
		// The result is the class name, then the ShareCode extra and then the ScanResult extra
		// when present, each after one space: "hello" gives only the failure page's name, while
		// the login QR gives the auth page's name, a space and the QR text.
		return next.getComponent().getClassName() + (next.hasExtra("ShareCode") ? " " + next.getStringExtra("ShareCode") : "")
				+ (next.getExtras() != null && next.getExtras().getString("ScanResult") != null ? " " + next.getExtras().getString("ScanResult") : "");
	}

	@Test
	public void loginQrOpensTheAuthorisationPage() {
		String qr = "{\"type\":\"login\",\"random\":\"42\",\"data\":\"x\"}";
		// The page receives the scanned JSON unchanged and no ShareCode, so the expected text is
		// the class name plus the QR.
		assertEquals(WujiaAuthQrLoginActivity.class.getName() + " " + qr, scan(qr));
	}

	/** The family's owner confirms the login QR of the family's air conditioner; the server answers code 0. */
	@Test
	public void confirmedLoginIsAuthorised() throws Exception {
		// Port 0 lets the system pick a free port; the payload's url reads it back through
		// getAddress().getPort().
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// Every request under /auth gets status 200 and the body {"code":0}, the answer this test
		// expects to end in the success toast.
		server.createContext("/auth", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				byte[] body = "{\"code\":0}".getBytes("UTF-8");
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		server.start();
		try {
			Family.login();
			// The payload's random matches the outer QR's random field, and its sn also appears in
			// the url's query.
			String data = "{\"serverType\":1,\"sn\":900100000016,\"random\":\"12345678\",\"key\":\"k1\",\"url\":\"http://localhost:"
					+ server.getAddress().getPort() + "/auth?sn=900100000016\"}";
			// The inner data is encrypted with AES/ECB/PKCS5Padding and Base64-encoded into the
			// QR's data field; the page has to decrypt it with the same key before the click can
			// reach the server.
			Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
			aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("12345678REPLACE_ME_KEY16".getBytes("UTF-8"), "AES"));
			String qr = "{\"type\":\"login\",\"random\":\"12345678\",\"data\":\"" + Base64.getEncoder().encodeToString(aes.doFinal(data.getBytes("UTF-8"))) + "\"}";
			// The page is built directly with the QR under ScanResult, the extra the home scan
			// uses for the login QR.
			WujiaAuthQrLoginActivity page = Robolectric.buildActivity(WujiaAuthQrLoginActivity.class,
					new Intent().putExtra("ScanResult", qr)).setup().get();
			page.findViewById(R.id.btn_qr_login_auth).performClick();
			// The test waits in 50 ms steps and drains the main looper each time so that posted
			// callbacks run, for at most 100 rounds (about five seconds), until the page finishes.
			for (int i = 0; i < 100 && !page.isFinishing(); i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertTrue(page.isFinishing());
			assertEquals(page.getString(R.string.qr_auth_success), ShadowToast.getTextOfLatestToast());
			// On success the page only shows the toast and finishes, and it starts no further
			// page.
			assertEquals(null, shadowOf(page).getNextStartedActivity());
		} finally {
			// stop(0) closes the server without a grace period, whether or not the assertions
			// passed.
			server.stop(0);
		}
	}

	/** The family's user scans the share code of the other account's study air plug: it logs in and joins the family. */
	@Test
	public void deviceShareQrLogsTheDeviceInToTheFamily() {
		Family.login();
		// This text has no outer braces, unlike the login QR, and the expected string shows that
		// exactly one extra carries it, unchanged.
		String qr = "\"v\":\"1\",\"1E\":\"900100000018\",\"1R\":\"5Xq8Tz\""; // the study air plug's share code in the model
		assertEquals(ScanAddDevTipActivity.class.getName() + " " + qr, scanAtHome(qr));
		// The page is built from the very intent the home started, so it gets the same extras.
		ScanAddDevTipActivity page = Robolectric.buildActivity(ScanAddDevTipActivity.class, next).setup().get();
		// settle lets the join finish before the result title and the home rows are read.
		AppStart.settle();
		assertEquals(page.getString(R.string.scan_invite_scan_success), ((TextView) page.findViewById(R.id.tv_scan_invite_result_title)).getText().toString());
		// HomeRows.shown maps a serial number to the name its row shows, so the plug now appears
		// among the family's rows.
		assertEquals("Study air plug", HomeRows.shown().get(900100000018L));
	}

	@Test
	public void unknownQrShowsTheFailurePage() {
		// Text that is neither a login QR nor a share code leads to the failure page with no
		// extras, so only the class name is expected.
		assertEquals(ScanQrFailActivity.class.getName(), scan("hello"));
	}
}
