/*
 * Tests the on/off check reached from the controller's settings tab. The tab activity is built
 * directly and its settings tab opened, then the check page is started from the settings row and
 * confirmed. The looper runs task by task until the check page finishes, then runs a fixed number
 * of further tasks so the tab activity can react. The test ends by checking for the success toast.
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
import org.robolectric.shadows.ShadowToast;

import testutil.AppStart;
import testutil.RfGateway;
import testutil.SettingsRow;
import testutil.TabPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FDPOnoffAdjustActivityTest {

	@Test
	public void onoffCheckFeelsTheAirConditionerAnswer() {
		AppStart.service();
		Obj remote = RfGateway.slave(300100000065L);
		// The tab activity is kept as a variable, since the success toast is looked up with its
		// strings after the check page closes.
		RFWuKongTabActivity tabs = Robolectric.buildActivity(RFWuKongTabActivity.class,
				new Intent().putExtra("handle", remote.handle).putExtra("sn", remote.sn)).setup().get();
		// This form of TabPage.open takes the tab host itself and returns the activity in tab 1.
		RFWukongSmartSettingActivity set = TabPage.open(tabs.getTabHost(), 1, RFWukongSmartSettingActivity.class);
		SettingsRow.find(set, R.string.rf_wukong_onoff_check).findViewById(R.id.ll_item_root).performClick();
		FDPOnoffAdjustActivity page = Robolectric.buildActivity(FDPOnoffAdjustActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
		// Confirm starts the check that the loop below runs to completion.
		page.findViewById(R.id.btn_confirm).performClick();
		// its loader spins forever, so the looper runs task by task, never to idle
		for (int i = 0; i < 5000 && !page.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// If the 5000-task cap were reached first, this assertion fails instead of the test
		// hanging.
		assertTrue(page.isFinishing());
		// 100 tasks are run without an end condition, because the news reaches the tab page
		// through further posted work.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask(); // the tab page hears of it
		}
		assertEquals(tabs.getString(R.string.rf_wukong_adjust_alert_msg_success), ShadowToast.getTextOfLatestToast());
	}
}
