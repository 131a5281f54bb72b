/*
 * Checks the share page opened with the home tab's extras. Setup alone requests an invite code for
 * the current family. After AppStart.settle, the page shows the code as a QR bitmap with a tip
 * that ends in the account and the family name.
 */
package com.galmevo.linkage.groupShare;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.airplug.R;

import com.galmevo.linkage.datas.LinkageManager;
import com.ixnezo.clib.ClibNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testutil.AppStart;
import testutil.Family;
import testutil.RfGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LinkageShareGroupActivityTest {

	@Test
	public void shareButtonRequestsInviteCodeOfCurrentFamily() {
		Family.login();
		// Cleared after the login so that the request found below comes from the page's setup,
		// with no click involved.
		ClibNative.calls.clear();
		// the home tab's share button passes the tab extras
		Intent it = new Intent().putExtra("handle", 0).putExtra("hasHeader", true);
		LinkageShareGroupActivity page = Robolectric.buildActivity(LinkageShareGroupActivity.class, it).setup().get();
		ClibNative.Call call = RfGateway.lastCall("ClLkCommunityShareRequest");
		assertNotNull(call);
		// The request carries the current family's handle first and 1 second.
		assertEquals(LinkageManager.getInstance().getCurrentCommunityHandle(), call.args[0]);
		assertEquals(1, call.args[1]);
		page.finish();
	}

	@Test
	public void familyInviteCodeIsShownAsQrCode() {
		Family.login();
		Intent it = new Intent().putExtra("handle", 0).putExtra("hasHeader", true);
		ActivityController<LinkageShareGroupActivity> page = Robolectric.buildActivity(LinkageShareGroupActivity.class, it).setup();
		// Lets the invite-code reply arrive before the QR image is read.
		AppStart.settle();
		ImageView qr = page.get().findViewById(R.id.img_linkshare_qr_code);
		assertEquals(View.VISIBLE, qr.getVisibility());
		assertNotNull(((BitmapDrawable) qr.getDrawable()).getBitmap());
		TextView tip = page.get().findViewById(R.id.tv_linkshare_tip);
		assertTrue(tip.getText().toString().endsWith("13800000000 - My Home"));
		// Runs the page through the rest of its lifecycle so that it is torn down before the next
		// test.
		page.pause().stop().destroy();
	}
}
