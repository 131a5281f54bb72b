/*
 * Covers the sound-and-light siren: its control tab, its alarm settings and its alarm history.
 * Control and settings are checked through the native calls read back with RfGateway.lastCall. The
 * history test and the status-report test first start the app service with AppStart.service and
 * then let work finish with AppStart.settle before checking.
 */
package com.galmevo.rf.soundlight;

import android.content.Intent;
import android.os.Looper;

import com.galmevo.airplug.R;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfYlLightAlarmConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import testutil.AppStart;
import testutil.RfGateway;
import testutil.TabPage;
import testutil.Views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SoundLightTabTest {

	@Test
	public void soundModeIsSentAndTheLampPageOpensInLightMode() {
		Obj siren = RfGateway.slave(300100000074L);
		Intent it = new Intent().putExtra("isShowHistory", false).putExtra("handle", siren.handle);
		SoundLightControlActivity panel = TabPage.open(SoundLightTab.class, it, 0, SoundLightControlActivity.class);
		panel.findViewById(R.id.rf_soundlight_ctrl_center_img).performClick();
		// The centre image only has to start the lamp tab; its class name is checked and the
		// intent is not launched here.
		assertEquals(LampTab.class.getName(), shadowOf(panel).getNextStartedActivity().getComponent().getClassName());

		panel.findViewById(R.id.rf_soundlight_ctrl_model_sound_img).performClick();
		// Moves the looper clock on one second so delayed work after the tap runs before the call
		// is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertArrayEquals(new Object[] {siren.handle, (byte) 1, (byte) 1}, RfGateway.lastCall("ClRfYlLightCtrl").args);
	}

	@Test
	public void alarmModeSavedInTheSettingsIsKept() {
		Obj siren = RfGateway.slave(300100000074L);
		// as SoundlightSmartSettingsActivity opens it
		Intent it = new Intent().putExtra("handle", siren.handle);
		SoundLightSettingsActivity page = Robolectric.buildActivity(SoundLightSettingsActivity.class, it).setup().get();
		page.findViewById(R.id.rf_soundlight_set_once_img_ll).performClick();
		Views.withText(page.getWindow().getDecorView(), page.getString(R.string.common_save)).performClick();
		// The test expects the once option to be sent as alarm_mode 1.
		assertEquals((byte) 1, ((RfYlLightAlarmConfig) RfGateway.lastCall("ClRfYlLightAlarmConfig").args[1]).alarm_mode);
		// A fresh page built from the same intent must read the saved mode back and select the
		// once option.
		page = Robolectric.buildActivity(SoundLightSettingsActivity.class, it).setup().get();
		assertTrue(page.findViewById(R.id.rf_soundlight_set_once_img).isSelected());
	}

	@Test
	public void alarmsTheSirenGaveAreListed() {
		AppStart.service();
		Obj siren = RfGateway.slave(300100000074L);
		SoundLightHistoryActivity page = TabPage.open(SoundLightTab.class, new Intent().putExtra("handle", siren.handle), 1, SoundLightHistoryActivity.class);
		// Lets the service's work finish before the page is searched for the alarm entry.
		AppStart.settle();
		assertNotNull(Views.withText(page.getWindow().getDecorView(), page.getString(R.string.rf_soundlight_his_alarm_on_short)));
	}

	@Test
	public void alarmModePickedBeforeAStatusReportIsTheOneSaved() {
		AppStart.service();
		Obj siren = RfGateway.slave(300100000074L);
		SoundLightSettingsActivity page = Robolectric.buildActivity(SoundLightSettingsActivity.class,
				new Intent().putExtra("handle", siren.handle)).setup().get();
		page.findViewById(R.id.rf_soundlight_set_once_img_ll).performClick();
		// Event 2 for the siren's handle is pumped after the pick and before Save, so the test
		// checks that this refresh does not replace the picked mode.
		CLib.pumpEvent(2, siren.handle, 0); // the siren reports its state before Save is tapped
		AppStart.settle();
		Views.withText(page.getWindow().getDecorView(), page.getString(R.string.common_save)).performClick();
		assertEquals((byte) 1, ((RfYlLightAlarmConfig) RfGateway.lastCall("ClRfYlLightAlarmConfig").args[1]).alarm_mode);
	}
}
