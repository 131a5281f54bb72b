package com.galmevo.airplug;

import android.content.Intent;
import android.widget.ExpandableListView;

import com.galmevo.airplug.detect.DetectActivity;
import com.galmevo.linkage.menu.MenuItem;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.ixnezo.utils.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.AppStart;
import testutil.RfGateway;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** K1 and K4: the app settings opened from the home drawer. */
@RunWith(RobolectricTestRunner.class)
public class SystemSettingsActivityTest {

	private SystemSettingsActivity openFromDrawer() {
		AppStart.service();
		LinkageTabActivity home = Robolectric.buildActivity(LinkageTabActivity.class).setup().get();
		ExpandableListView menu = (ExpandableListView) home.findViewById(R.id.explv_main_page_more_menu_linkage);
		for (int i = 0; i < menu.getExpandableListAdapter().getGroupCount(); i++) {
			if (((MenuItem) menu.getExpandableListAdapter().getGroup(i)).type == MenuItem.Type.SETTING) {
				menu.performItemClick(null, i, 0);
			}
		}
		Intent next = shadowOf(home).getNextStartedActivity();
		return Robolectric.buildActivity(SystemSettingsActivity.class, next).setup().get();
	}

	@Test
	public void temperatureUnitIsSaved() {
		SystemSettingsActivity page = openFromDrawer();
		page.findViewById(R.id.rel_temp_fah).performClick();
		assertEquals(2, Config.getInstance(page).getTempUnit());
		page.findViewById(R.id.rel_temp_centi).performClick();
		assertEquals(1, Config.getInstance(page).getTempUnit());
	}

	@Test
	public void debugDetectTurnsOnTheSdkAndOffersTheNetworkCheck() {
		SystemSettingsActivity page = openFromDrawer();
		page.findViewById(R.id.cb_detect).performClick();
		assertEquals(true, RfGateway.lastCall("ClDevndDebugSet").args[0]);
		page.findViewById(R.id.rel_detect_network).performClick();
		assertEquals(DetectActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}
}
