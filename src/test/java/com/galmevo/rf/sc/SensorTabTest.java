/*
 * Tests for SensorTab and its pages on two sample devices, an SOS button and a light sensor. They
 * cover clearing the alarm from the control tab, setting the push period with the settings tab's
 * wheel, opening straight on the history tab, and the control page closing when the device has no
 * detector state.
 */
package com.galmevo.rf.sc;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.SensorSmartSettingsActivity;
import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.Obj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import testutil.RfGateway;
import testutil.SettingsRow;
import testutil.TabPage;
import testutil.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SensorTabTest {

	@Test
	public void sosCheckButtonClearsTheAlarm() {
		Obj sos = RfGateway.slave(300100000057L);
		// isShowHistory false keeps the host on tab 0, the control page.
		Intent it = new Intent().putExtra("isShowHistory", false).putExtra("handle", sos.handle);
		SensorControlActivity panel = TabPage.open(SensorTab.class, it, 0, SensorControlActivity.class);
		panel.findViewById(R.id.btn_check).performClick();
		// The check button must send ClRfSetAlarmClc with the SOS handle first.
		assertEquals(sos.handle, RfGateway.lastCall("ClRfSetAlarmClc").args[0]);
	}

	@Test
	public void sosPushPeriodSetOnTheSettingsTabStaysAfterItsRefresh() {
		Obj sos = RfGateway.slave(300100000057L);
		SensorSmartSettingsActivity set = TabPage.ofSlave(sos, SensorTab.class, 2, SensorSmartSettingsActivity.class);
		// Views.touch sends touch events to the row on screen rather than calling performClick.
		Views.touch(SettingsRow.shown(set, R.string.sos_alarm_push_period));
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// from 10 s the finger pulls the wheel up 2 rows (a row is 28 px), to 30 s
		Views.drag(dialog.findViewById(R.id.dialog_wheel1), 0, -2 * 28);
		// The OK button is touched, not clicked.
		Views.touch(dialog.findViewById(R.id.custom_dialog_btn_ok));
		// The 30 s choice goes out as the byte 6 in args[4] of ClRFDevComCtrl.
		assertEquals((byte) 6, RfGateway.lastCall("ClRFDevComCtrl").args[4]);
		// Ten seconds of looper time let the settings tab refresh. The row must still read 30
		// followed by the ele_units_second suffix afterwards.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		TextView period = (TextView) SettingsRow.find(set, R.string.sos_alarm_push_period).findViewById(R.id.txt_item_selected_desc);
		assertEquals("30" + set.getString(R.string.ele_units_second), period.getText().toString());
	}

	/** The history list (HistorySetActivity) opens a light sensor's history on SensorTab too. */
	@Test
	public void lightSensorHistoryOpensOnItsHistoryTab() {
		Obj light = RfGateway.slave(300100000100L);
		// Both is_show_history and isShowHistory are set, as the history list sends them, and the
		// host must open on tab 1.
		Intent it = new Intent().putExtra("handle", light.handle).putExtra("is_show_history", true).putExtra("isShowHistory", true);
		SensorTab tabs = Robolectric.buildActivity(SensorTab.class, it).setup().get();
		assertEquals(1, tabs.getTabHost().getCurrentTab());
	}

	/** The light sensor's control tab (SensorTab's first) has no detector state, so it closes; that must not crash. */
	@Test
	public void controlPageWithoutDetectorStateClosesCleanly() {
		Obj light = RfGateway.slave(300100000100L);
		ActivityController<SensorControlActivity> page = Robolectric.buildActivity(SensorControlActivity.class,
				new Intent().putExtra("handle", light.handle)).setup();
		// The page is already finishing after setup. destroy is then driven so that teardown also
		// runs without a crash.
		assertTrue(page.get().isFinishing());
		page.destroy();
	}
}
