package com.galmevo.airplug;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.AppStart;
import testutil.DeviceAccount;
import testutil.Family;
import testutil.MenuRow;
import testutil.RfGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** K5: the gateway page's menu opens its alarm phone numbers; "+" picks one from the contacts, a row's delete drops it. */
@RunWith(RobolectricTestRunner.class)
public class AlarmPhoneManagementActivityTest {

	private int handle;

	/** Logs the gateway in and opens its alarm numbers from the gateway page's menu. */
	private AlarmPhoneManagementActivity open() {
		Intent bridge = DeviceAccount.loginOnPage("900100000000", "123456");
		handle = bridge.getIntExtra("handle", 0);
		MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class, DeviceAccount.throughBridge(bridge)).setup().get();
		MenuRow.tap(main, R.string.alarm_phone_management);
		AlarmPhoneManagementActivity page = Robolectric.buildActivity(AlarmPhoneManagementActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		AppStart.settle();
		return page;
	}

	@Test
	public void plusOpensTheContactPickerForTheGateway() {
		AlarmPhoneManagementActivity page = open();
		page.findViewById(R.id.img_custom_title_btn2).performClick();
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(AlarmPhoneSelectContactActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(handle, next.getIntExtra("handle", -1));
	}

	@Test
	public void confirmedDeleteRemovesTheNumber() {
		AlarmPhoneManagementActivity page = open();
		ListView list = (ListView) page.findViewById(R.id.list);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("13812345678", ((TextView) row.findViewById(R.id.txt_list_defualt_desp1)).getText().toString());
		row.findViewById(R.id.img_item_choose).performClick();
		assertTrue(Family.clickText(page.getWindow().getDecorView(), page.getString(R.string.common_ok))); // the confirm panel over the page
		AppStart.settle();
		assertEquals("13812345678", RfGateway.lastCall("ClUserDelAlarmPhone").args[1]);
	}
}
