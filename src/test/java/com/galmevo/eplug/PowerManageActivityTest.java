/*
 * Drives the socket's power-management page from the smart-settings tab and checks the peak and
 * valley times it sends to the socket. The test clicks the settings row, builds the page it
 * starts, and confirms the peak-time dialog twice: once with the default times and once after
 * dragging the minute wheels. Each confirmation sends a peak call and a valley call, each as a
 * (handle, begin minute of day, length in minutes) triple. A second page built from the same
 * intent then shows the saved times.
 */
package com.galmevo.eplug;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.EPlugSmartSettingsActivity;
import com.ixnezo.clib.DevInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import testutil.AppStart;
import testutil.DeviceAccount;
import testutil.RfGateway;
import testutil.SettingsRow;
import testutil.TabPage;
import testutil.Views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The socket's power management, which its settings tab offers only in Chinese. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class PowerManageActivityTest {

	@Test
	public void confirmedPeakTimeSetsPeakAndValleyOnTheSocket() {
		// Called before the login, as the first step of this test.
		AppStart.service();
		DevInfo dev = DeviceAccount.login("900100000021");
		// Tab index 2 of the device's tab page is the smart-settings page; the handle extra ties
		// it to the logged-in socket.
		EPlugSmartSettingsActivity set = TabPage.open(JnbInterTabActivity.class,
				new Intent().putExtra("handle", dev.handle), 2, EPlugSmartSettingsActivity.class);
		SettingsRow.find(set, R.string.elec_manage).findViewById(R.id.ll_item_root).performClick();
		// Robolectric records the started activity without running it, so the test builds the
		// power page itself from this intent.
		Intent it = shadowOf(set).getNextStartedActivity();
		assertEquals(PowerManageActivity.class.getName(), it.getComponent().getClassName());

		PowerManageActivity page = Robolectric.buildActivity(PowerManageActivity.class, it).setup().get();
		assertEquals("08:00 - 18:00", ((TextView) page.findViewById(R.id.txtv_peak_time)).getText().toString());
		page.findViewById(R.id.rel_elec_peak_setting).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_btn_ok).performClick();
		// 08:00 gives a begin of 8 × 60 = 480 minutes, and 18:00 − 08:00 gives a length of 600;
		// the valley begins at 18 × 60 = 1080 and fills the rest of the day, 1440 − 600 = 840.
		assertArrayEquals(new Object[] {dev.handle, (short) 480, (short) 600}, RfGateway.lastCall("ClSaAirSetPeakTime").args);
		assertArrayEquals(new Object[] {dev.handle, (short) 1080, (short) 840}, RfGateway.lastCall("ClSaAirSetValleyTime").args);

		page.findViewById(R.id.rel_elec_peak_setting).performClick();
		// The decor view lets findViewById search the dialog's whole window.
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// from 08:00 - 18:00 a finger pulls the begin minutes up 3 rows and the end minutes 2 (a row is 110 px)
		Views.drag(dialog.findViewById(R.id.min_selector_start), 0, -3 * 110);
		Views.drag(dialog.findViewById(R.id.min_selector_end), 0, -2 * 110);
		Views.touch(dialog.findViewById(R.id.custom_dialog_btn_ok));
		// The begin moves to 08:03, which is 483, and the end to 18:02, which is 1082, so the
		// length is 1082 − 483 = 599; the valley is 1082 long 1440 − 599 = 841.
		assertArrayEquals(new Object[] {dev.handle, (short) 483, (short) 599}, RfGateway.lastCall("ClSaAirSetPeakTime").args);
		assertArrayEquals(new Object[] {dev.handle, (short) 1082, (short) 841}, RfGateway.lastCall("ClSaAirSetValleyTime").args);
		AppStart.settle();
		assertEquals("18:02 - 08:03", ((TextView) page.findViewById(R.id.txtv_valley_time)).getText().toString());
		// A fresh page built from the same intent reads the new times back, so they outlast the
		// first page.
		page = Robolectric.buildActivity(PowerManageActivity.class, it).setup().get();
		assertEquals("08:03 - 18:02", ((TextView) page.findViewById(R.id.txtv_peak_time)).getText().toString());
		assertEquals("18:02 - 08:03", ((TextView) page.findViewById(R.id.txtv_valley_time)).getText().toString());
	}
}
