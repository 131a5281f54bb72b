package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.common.UIHelper;

/**
 * Like the previous listener, but also turns off future upgrade alerts before showing the guide.
 */
class AirPlugListActivty$19 implements View.OnClickListener {
  AirPlugListActivty$19( AirPlugListActivty activity ) {
    this.activity = activity;
  }

  AirPlugListActivty activity;
  public void onClick(View v) {
    activity.upgradeDialog.dismiss();
    activity.ConfigUtils.setUpdateAlert(false);
    UIHelper.showUpgradeGuideDialog(activity);
  }
}
