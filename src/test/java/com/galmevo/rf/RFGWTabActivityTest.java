/*
 * Checks that the gateway control page, tab 0 of RFGWTabActivity, queries the gateway's upgrade
 * state and shows how many devices of a type are online. The service is started and the gateway
 * logged in before an info event is pumped and settled, so the page opens on data the service
 * already holds.
 */
package com.galmevo.rf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.galmevo.airplug.R;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.AppStart;
import testutil.DeviceAccount;
import testutil.RfGateway;
import testutil.TabPage;
import testutil.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class RFGWTabActivityTest {

	@Test
	public void gatewayPanelAsksForItsDevicesAndCountsThoseOnline() {
		AppStart.service();
		DevInfo gw = DeviceAccount.login("900100000030");
		// the gateway reports its info, as it does now and then; the service then keeps its slaves' upgrade state
		CLib.pumpEvent(4, gw.handle, 0);
		AppStart.settle();
		RFGWDNewControlActivity panel = TabPage.open(RFGWTabActivity.class, new Intent().putExtra("handle", gw.handle),
				0, RFGWDNewControlActivity.class);
		// The upgrade query is made while the page opens, with the gateway's handle.
		assertEquals(gw.handle, RfGateway.lastCall("ClRFGWUpQuery").args[0]);
		// each type row tells how many of the gateway's devices of that type are online
		ExpandableListView list = (ExpandableListView) panel.findViewById(R.id.SwipeListView_list);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		// The row text is the rf_online_dev_num string with "[@]" replaced by the count. The
		// expected text is built the same way, here with 1.
		String oneOnline = panel.getString(R.string.rf_online_dev_num).replace("[@]", "1");
		View row = null;
		// Group views are inflated with a null convertView one by one, and the search stops at the
		// first one holding the text.
		for (int g = 0; g < a.getGroupCount() && row == null; g++) {
			row = Views.withText(a.getGroupView(g, false, null, list), oneOnline);
		}
		assertNotNull(row);
	}
}
