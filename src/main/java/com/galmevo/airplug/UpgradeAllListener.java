/*
 * Dismisses the upgrade dialog, then walks every stored user and starts an upgrade on each master
 * device that qualifies.
 */
package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;

class UpgradeAllListener implements View.OnClickListener {
	final WujiaListActivity activity;
	
	UpgradeAllListener(WujiaListActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		activity.upgradeDialog.dismiss();
		for (int i = 0; i < activity.sql_users.size(); ++i) {
			UserInfo user = activity.sql_users.get(i);
			DevInfo master_dev = user.getMasterDeviceInfo();
			// A master qualifies only if it exists, has upgrade info, is online and
			// isUpgradeRead() is true; others are skipped without notice.
			if (master_dev != null && master_dev.upInfo != null && master_dev.is_online && master_dev.isUpgradeRead()) {
				activity.devUpgrade(master_dev);
			}
		}
	}
}
