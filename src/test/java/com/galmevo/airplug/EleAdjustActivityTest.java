/*
 * Checks the electricity adjust page of a device logged in by its account; the rows of its list
 * open dialogs. Confirming the dialog from row 1 must call the clear-statistics function with the
 * device's handle and 3. Picking a wheel entry in row 0's dialog must send the adjust value, and a
 * rebuilt page must show that value again.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testutil.DeviceAccount;
import testutil.Family;
import testutil.RfGateway;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class EleAdjustActivityTest {

	@Test
	public void confirmedClearErasesTheElectricityStatistics() {
		DevInfo dev = DeviceAccount.login("900100000016");
		EleAdjustActivity page = Robolectric.buildActivity(EleAdjustActivity.class,
				new Intent().putExtra("handle", dev.handle)).setup().get();
		ListView list = (ListView) page.findViewById(R.id.listview_para);
		// Row 1's view is built through the adapter; clicking its content opens the confirm
		// dialog, which is then read back through ShadowDialog.
		list.getAdapter().getView(1, null, list).findViewById(R.id.item_content).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_btn_ok).performClick();
		ClibNative.Call call = RfGateway.lastCall("ClCommUdpClearElecStatInfo");
		assertNotNull(call);
		assertEquals(dev.handle, call.args[0]);
		assertEquals(3, call.args[1]);
	}

	@Test
	public void calibrationIsKept() {
		DevInfo dev = DeviceAccount.login("900100000016");
		Intent it = new Intent().putExtra("handle", dev.handle);
		EleAdjustActivity page = Robolectric.buildActivity(EleAdjustActivity.class, it).setup().get();
		ListView list = (ListView) page.findViewById(R.id.listview_para);
		// Row 0 is taken with getChildAt, so the list must already have laid it out during setup.
		list.getChildAt(0).findViewById(R.id.item_content).performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		Family.first(dialog, WheelView.class).setCurrentItem(7); // where the user scrolls the wheel to
		dialog.findViewById(R.id.custom_dialog_btn_ok).performClick();
		// Wheel index 7 goes out as the short 120 next to the handle, and the reopened page shows
		// it as 1.2.
		assertArrayEquals(new Object[] {dev.handle, (short) 120}, RfGateway.lastCall("ClCommUdpSetElecAjustValue").args);
		// the plug keeps it: the page opened again shows it
		page = Robolectric.buildActivity(EleAdjustActivity.class, it).setup().get();
		list = (ListView) page.findViewById(R.id.listview_para);
		assertEquals("1.2", ((TextView) list.getChildAt(0).findViewById(R.id.item_desc)).getText().toString());
	}
}
