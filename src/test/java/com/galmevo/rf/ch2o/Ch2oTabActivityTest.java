/*
 * Tests the tabs of the monitor reached with RfGateway.slave and opened with TabPage.ofSlave. Tab
 * 0's Refresh word must flush a reading. Tab 1 must list the monitor's records once the service
 * has settled. Tab 3's custom limit, confirmed on a German locale, must be sent as a threshold.
 * Clicks go through Views.touch.
 */
package com.galmevo.rf.ch2o;


import android.view.View;

import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.Ch2oSmartSettingActivity;
import com.ixnezo.clib.Obj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testutil.AppStart;
import testutil.RfGateway;
import testutil.SettingsRow;
import testutil.TabPage;
import testutil.Views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class Ch2oTabActivityTest {

	@Test
	public void refreshWordAsksTheMonitorForANewReading() {
		Obj ch2o = RfGateway.slave(300100000055L);
		Ch2oControlActivity panel = TabPage.ofSlave(ch2o, Ch2oTabActivity.class, 0, Ch2oControlActivity.class);
		Views.touch(Views.withText(panel.getWindow().getDecorView(), "Refresh"));
		// The flush call carries the slave's handle, and the success toast is checked right away,
		// without settling.
		assertEquals(ch2o.handle, RfGateway.lastCall("ClRfJqFlushCh2o").args[0]);
		assertEquals(panel.getString(R.string.hcho_refresh_ok), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recordsTheMonitorKeepsAreListed() {
		// The service has to run so that, after settling, the history reply is there and the
		// hcho_history_desc_normal text can be found.
		AppStart.service();
		Obj ch2o = RfGateway.slave(300100000055L);
		Ch2oHistoryActivity page = TabPage.ofSlave(ch2o, Ch2oTabActivity.class, 1, Ch2oHistoryActivity.class);
		AppStart.settle();
		assertNotNull(Views.withText(page.getWindow().getDecorView(), page.getString(R.string.hcho_history_desc_normal)));
	}

	@Test
	@Config(qualifiers = "de") // a German phone writes a decimal comma
	public void customLimitPickedOnAGermanPhoneIsSentToTheMonitor() {
		Obj ch2o = RfGateway.slave(300100000055L);
		Ch2oSmartSettingActivity set = TabPage.ofSlave(ch2o, Ch2oTabActivity.class, 3, Ch2oSmartSettingActivity.class);
		// SettingsRow.shown gives the row labelled hcho_standard_custom. Touching it opens the
		// picker dialog, whose OK is touched without moving the wheel.
		Views.touch(SettingsRow.shown(set, R.string.hcho_standard_custom));
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		Views.touch(dialog.findViewById(R.id.custom_dialog_btn_ok));
		// the wheel opens on its first step, 0.01 mg/m³, which goes out as 10 ug/m³
		assertArrayEquals(new Object[] {ch2o.handle, (byte) 2, (short) 10}, RfGateway.lastCall("ClRfJqSetThreshold").args);
	}
}
