/*
 * Supplies the base settings screen with a single "alarm setting" row, plus the shared common rows
 * since isAddCommItems returns true. Clicking the row opens the sound-light settings page for the
 * current device handle. The row is built once and kept in a field, so later item rebuilds reuse
 * the same object and listener.
 */
package com.galmevo.airplug.smartsettings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.SmartSettingsItem.OnSelectedListener;
import com.galmevo.rf.soundlight.SoundLightSettingsActivity;
import com.galmevo.rf.soundlight.SoundLightTab;

import java.util.ArrayList;

public class SoundlightSmartSettingsActivity extends BaseSmartSettingsActivity{
	private SmartSettingsItem settingsItem;

	@Override
	protected UIType obtainUIType() {
		return null;
	}
	@Override
	protected boolean obtainDevFlag() {
		return false;
	}
	@Override
	protected void obtainExtrasData(Bundle extrasData) {
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Both the inherited slaveInfo and the shared static helper must be present before the
		// leave-history flag is set.
		if (slaveInfo != null && SoundLightTab.sharedHistoryQueryHelper != null){
			SoundLightTab.sharedHistoryQueryHelper.setLeaveHistoryPage(true);
		}
	}
	@Override
	protected void initUIParams() {
		setTitleVisibility(false);
	}
	@Override
	protected boolean isAddCommItems() {return true;}

	@Override
	protected ArrayList<SmartSettingsItem> onProvideItems() {
		ArrayList<SmartSettingsItem> items = new ArrayList<SmartSettingsItem>();
		// --------------------------------主项--------------------------------
		boolean isOk = initDefaultSlaveInfo();
		// If the base class cannot load the slave info, an empty list is returned and no row
		// appears.
		if (isOk) {
			// Built lazily on the first call only. Later calls add the same cached row again,
			// keeping its title and flags.
			if (null == settingsItem) {
				settingsItem = SmartSettingsItem.buildRightMoreItem(getString(R.string.rf_soundlight_alarm_setting)
						, null, null, new OnSelectedListener<String>() {
							@Override
							public void onSelected(View v, String param1, String param2) {
								Intent soundLightSettingsIntent = new Intent(SoundlightSmartSettingsActivity.this.mActivity, SoundLightSettingsActivity.class);
								// The device handle is passed under the "handle" key for the
								// opened page to read.
								soundLightSettingsIntent.putExtra("handle", mHandle);
								startActivity(soundLightSettingsIntent);
							}
						});
				// 设置标题
				settingsItem.setTitleMsg(getString(R.string.device_control), null, true, true, null);
			}
			items.add(settingsItem);
		}
		return items;
	}
}
