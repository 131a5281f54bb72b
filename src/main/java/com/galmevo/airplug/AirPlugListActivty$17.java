package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;

/**
 * Upgrade-all action: starts a download for every master device that is online and ready to
 * upgrade.
 */
class AirPlugListActivty$17 implements View.OnClickListener {
  AirPlugListActivty$17( AirPlugListActivty activity ) {
    this.activity = activity;
  }

  AirPlugListActivty activity;
  public void onClick(View v) {
    activity.upgradeDialog.dismiss();
    for (int i = 0; i < activity.sql_users.size(); i++) {
      UserInfo user = (UserInfo) activity.sql_users.get(i);
      DevInfo dev = user.getMasterDeviceInfo();
      // Users without a master device or upgrade info are skipped.
      if (dev != null
          && dev.upInfo != null
          && dev.is_online
          && dev.isUpgradeRead()) {
        dev.upInfo.setDownLoadCallbackHandler(AirPlugListActivty.showUpgradeHandler);
        dev.upInfo.download();
      }
    }
  }
}
