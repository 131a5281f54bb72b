package com.galmevo.airplug;

import android.content.Intent;
import android.widget.ListView;

import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.DevInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testutil.DeviceAccount;
import testutil.RfGateway;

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
		list.getAdapter().getView(1, null, list).findViewById(R.id.item_content).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_btn_ok).performClick();
		ClibNative.Call call = RfGateway.lastCall("ClCommUdpClearElecStatInfo");
		assertNotNull(call);
		assertEquals(dev.handle, call.args[0]);
		assertEquals(3, call.args[1]);
	}
}
