/*
 * Two tests open a JNB thermostat's schedule page for the day at index 2, named Wednesday. The
 * page is built over a device whose UDP info holds seven scheduler words. One test checks that
 * saving with no edits sends all seven words unchanged. The other checks that toggling an hour and
 * then leaving without saving leaves the device's own array untouched.
 */
package com.galmevo.tmc.jnb;

import android.content.Intent;
import android.widget.ListView;

import com.galmevo.airplug.R;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.TmcJNBInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.DeviceAccount;
import testutil.RfGateway;

import static org.junit.Assert.assertArrayEquals;

@RunWith(RobolectricTestRunner.class)
public class TmcJNBSettingsAutoTest {

	private DevInfo dev;
	/**
	 * Kept as a field so the second test can read info.scheduler after the page has finished.
	 */
	private final TmcJNBInfo info = new TmcJNBInfo();

	/** Opens Wednesday's page of a JNB thermostat that reported one schedule a day. */
	private TmcJNBSettingsAuto openWednesday() {
		dev = DeviceAccount.login("900100000021");
		// There is one word per day, and the "scheduler" extra of 2 selects the third entry.
		info.scheduler = new int[] {0xff00, 0xff00, 0xff00, 0xff00, 0xff00, 0xfff000, 0xfff000};
		dev.com_udp_info = new CommUdpInfo();
		dev.com_udp_info.device_info = info;
		Intent it = new Intent().putExtra("handle", dev.handle).putExtra("scheduler", 2).putExtra("scheduler_name", "Wednesday");
		return Robolectric.buildActivity(TmcJNBSettingsAuto.class, it).setup().get();
	}

	@Test
	public void saveWithoutChangesSendsTheDevicesSchedules() {
		TmcJNBSettingsAuto page = openWednesday();

		page.findViewById(R.id.img_custom_title_btn2).performClick();

		// The handle and the int[] sit inside an Object[], and assertArrayEquals compares the
		// nested int[] element by element.
		assertArrayEquals(new Object[] {dev.handle, new int[] {0xff00, 0xff00, 0xff00, 0xff00, 0xff00, 0xfff000, 0xfff000}},
				RfGateway.lastCall("ClCtrlTmcJNBScheduler").args);
	}

	@Test
	public void hourToggledAndLeftUnsavedLeavesTheDevicesSchedules() {
		TmcJNBSettingsAuto page = openWednesday();
		ListView list = (ListView) page.findViewById(R.id.list);

		list.getAdapter().getView(0, null, list).findViewById(R.id.RelativeLayout_list_devinfo_content).performClick(); // 00:00~01:00
		page.finish();

		// This passes only if the toggle changed a copy, or if nothing was written back to this
		// array before finishing.
		assertArrayEquals(new int[] {0xff00, 0xff00, 0xff00, 0xff00, 0xff00, 0xfff000, 0xfff000}, info.scheduler);
	}
}
