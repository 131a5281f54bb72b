/*
 * Settings screen for an RF Wuneng slave that offers only the device-control timer item, plus the
 * common items, because isAddCommItems returns true. Selecting the timer opens
 * SmartSocketTimerListActivity for this slave's handle, marked as an RF slave with its title
 * shown.
 */
package com.galmevo.airplug.smartsettings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketTimerListActivity;

import java.util.ArrayList;

/**
 * RF Wuneng设备的设置界面
 */
public class RfWunengSmartSettingsActivity extends BaseSmartSettingsActivity {

	@Override
	protected void obtainExtrasData(Bundle bundle) {}

	@Override
	protected boolean obtainDevFlag() {
		return false;
	}

	@Override
	protected boolean isAddCommItems() {
		return true;
	}
	
	@Override
	protected UIType obtainUIType() {
		return UIType.SMART_EPLUG;
	}

	@Override
	protected void initUIParams() {
		setTitleVisibility(false);
	}
	
	@Override
	protected ArrayList<SmartSettingsItem> onProvideItems() {
		ArrayList<SmartSettingsItem> items = new ArrayList<SmartSettingsItem>();
		// The list stays empty when slave info cannot be set up.
		if (!initDefaultSlaveInfo()) {
			return items;
		}

		SmartSettingsItem timerItem = obtainTimerItem(new SmartSettingsItem.OnSelectedListener<String>() {
			@Override
			public void onSelected(View v, String lastT, String lastU) {
				Intent intent = new Intent(mActivity, SmartSocketTimerListActivity.class);
				// Copies the screen's own extras first, so the handle put next replaces any
				// "handle" entry they contain.
				intent.putExtras(mBundle);
				intent.putExtra("handle", mHandle);
				intent.putExtra("ShowTitle", true);
				intent.putExtra("rfSlave", true);
				mActivity.startActivity(intent);
			}
		});
		timerItem.setTitleMsg(getString(R.string.device_control), null, true, true, null);
		items.add(timerItem);

		return items;
	}

}
