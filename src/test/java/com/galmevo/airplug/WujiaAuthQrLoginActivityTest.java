package com.galmevo.airplug;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.galmevo.linkage.muduleslist.LinkageTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import testutil.AppStart;
import testutil.Family;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A7 and C6: what the home page does with a QR code read by "+" → scan. */
@RunWith(RobolectricTestRunner.class)
public class WujiaAuthQrLoginActivityTest {

	/** The page the last scan opened. */
	private Intent next;

	/** Scans through the home "+" menu; returns the page the home opens for the code read. */
	private String scan(String code) {
		AppStart.service();
		LinkageTabActivity home = Robolectric.buildActivity(LinkageTabActivity.class).setup().get();
		home.findViewById(R.id.img_custom_title_btn2).performClick();
		Family.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), home.getString(R.string.scan_qr_code));
		ShadowActivity.IntentForResult scanner = shadowOf(home).getNextStartedActivityForResult();
		shadowOf(home).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("RESULT", code));
		next = shadowOf(home).getNextStartedActivity();
		return next.getComponent().getClassName() + (next.hasExtra("ShareCode") ? " " + next.getStringExtra("ShareCode") : "")
				+ (next.getExtras() != null && next.getExtras().getString("ScanResult") != null ? " " + next.getExtras().getString("ScanResult") : "");
	}

	@Test
	public void loginQrOpensTheAuthorisationPage() {
		String qr = "{\"type\":\"login\",\"random\":\"42\",\"data\":\"x\"}";
		assertEquals(WujiaAuthQrLoginActivity.class.getName() + " " + qr, scan(qr));
	}

	@Test
	public void deviceShareQrLogsTheDeviceIn() {
		String qr = "\"v\":\"1\",\"1E\":\"900100000018\",\"1R\":\"5Xq8Tz\""; // the study air plug's share code in the model
		assertEquals(ScanAddDevTipActivity.class.getName() + " " + qr, scan(qr));
		ScanAddDevTipActivity page = Robolectric.buildActivity(ScanAddDevTipActivity.class, next).setup().get();
		AppStart.settle();
		assertEquals(page.getString(R.string.scan_invite_scan_success), ((TextView) page.findViewById(R.id.tv_scan_invite_result_title)).getText().toString());
	}

	@Test
	public void unknownQrShowsTheFailurePage() {
		assertEquals(ScanQrFailActivity.class.getName(), scan("hello"));
	}
}
