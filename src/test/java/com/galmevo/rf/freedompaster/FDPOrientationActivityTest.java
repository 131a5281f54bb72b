/*
 * Tests automatic orientation adjustment reached from the controller's settings tab. The
 * orientation page is started from the settings row and its adjust button is tapped. The looper is
 * stepped until the page finishes, with a cap, and then stepped a further fixed number of times so
 * the tab activity can show its result. The test looks for a dialog holding the success text.
 */
package com.galmevo.rf.freedompaster;

import android.content.Intent;
import android.os.Looper;

import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.RFWukongSmartSettingActivity;
import com.ixnezo.clib.Obj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testutil.AppStart;
import testutil.RfGateway;
import testutil.SettingsRow;
import testutil.TabPage;
import testutil.Views;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FDPOrientationActivityTest {

	@Test
	public void autoAdjustFindsTheAirConditioner() {
		AppStart.service();
		Obj remote = RfGateway.slave(300100000065L);
		RFWuKongTabActivity tabs = Robolectric.buildActivity(RFWuKongTabActivity.class,
				new Intent().putExtra("handle", remote.handle).putExtra("sn", remote.sn)).setup().get();
		// The settings activity sits in tab 1 of the tab host.
		RFWukongSmartSettingActivity set = TabPage.open(tabs.getTabHost(), 1, RFWukongSmartSettingActivity.class);
		SettingsRow.find(set, R.string.rf_wukong_adjust_orientation).findViewById(R.id.ll_item_root).performClick();
		FDPOrientationActivity page = Robolectric.buildActivity(FDPOrientationActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
		// This button starts the automatic adjustment.
		page.findViewById(R.id.btn_rf_wukong_click).performClick();
		// its blinking sign runs while it adjusts, so the looper runs task by task, never to idle
		for (int i = 0; i < 5000 && !page.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// Finishing within the 5000-task cap means the adjustment ended on its own.
		assertTrue(page.isFinishing());
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask(); // the tab page hears of it
		}
		// The success text is looked for in the latest dialog's window rather than a toast, and
		// the string comes from the tab activity's resources.
		assertNotNull(Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), tabs.getString(R.string.rf_wukong_adjust_success)));
	}
}
