package com.cysabex.wkq;

import android.content.Intent;
import android.widget.ListView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.XYWkqAdjust;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testutil.DeviceAccount;
import testutil.Family;
import testutil.RfGateway;

import static org.junit.Assert.assertEquals;

/** The XY thermostat's parameter page, as its panel's menu opens it for one device. */
@RunWith(RobolectricTestRunner.class)
@Config(application = XYApplication.class)
public class XYSettingsActivityTest {

	/** A wheel turned and then cancelled leaves the row's value, and save sends the value shown. */
	@Test
	public void cancelledWheelLeavesTheValueThatSaveSends() {
		DevInfo dev = DeviceAccount.login("900100000083");
		XYSettingsActivity page = Robolectric.buildActivity(XYSettingsActivity.class,
				new Intent().putExtra("oprType", 0).putExtra("handle", dev.handle)).setup().get();
		((ListView) page.findViewById(R.id.lv)).performItemClick(null, 2, 2); // tolerance, 2 °C
		XYWkqPanelActivityTest.turn(3).findViewById(R.id.custom_dialog_btn_cancle).performClick();
		Family.clickText(page.getWindow().getDecorView(), page.getString(R.string.common_save));
		assertEquals(2, ((XYWkqAdjust) RfGateway.lastCall("ClXyCtrlAdjust").args[1]).temp_tolr);
	}
}
