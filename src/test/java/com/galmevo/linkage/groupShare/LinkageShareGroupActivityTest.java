package com.galmevo.linkage.groupShare;

import android.content.Intent;

import com.galmevo.linkage.datas.LinkageManager;
import com.ixnezo.clib.ClibNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.Family;
import testutil.RfGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class LinkageShareGroupActivityTest {

	@Test
	public void shareButtonRequestsInviteCodeOfCurrentFamily() {
		Family.login();
		ClibNative.calls.clear();
		// the home tab's share button passes the tab extras
		Intent it = new Intent().putExtra("handle", 0).putExtra("hasHeader", true);
		LinkageShareGroupActivity page = Robolectric.buildActivity(LinkageShareGroupActivity.class, it).setup().get();
		ClibNative.Call call = RfGateway.lastCall("ClLkCommunityShareRequest");
		assertNotNull(call);
		assertEquals(LinkageManager.getInstance().getCurrentCommunityHandle(), call.args[0]);
		assertEquals(1, call.args[1]);
		page.finish();
	}
}
