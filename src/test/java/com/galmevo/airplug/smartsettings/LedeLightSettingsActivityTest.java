package com.galmevo.airplug.smartsettings;

import android.content.Intent;

import com.galmevo.airplug.R;
import com.galmevo.ledelight.LedeTabActivity;
import com.ixnezo.clib.DevInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testutil.DeviceAccount;
import testutil.RfGateway;
import testutil.SettingsRow;
import testutil.TabPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LedeLightSettingsActivityTest {

	@Test
	public void confirmedFactoryRestoreResetsTheLamp() {
		DevInfo dev = DeviceAccount.login("900100000026");
		LedeLightSettingsActivity page = TabPage.open(LedeTabActivity.class,
				new Intent().putExtra("handle", dev.handle), 3, LedeLightSettingsActivity.class);
		SettingsRow.find(page, R.string.restore_factory).findViewById(R.id.ll_item_root).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_btn_ok).performClick();
		assertEquals(dev.handle, RfGateway.lastCall("ClSetDevRestoreFactory").args[0]);
		assertTrue(page.isFinishing());
	}
}
