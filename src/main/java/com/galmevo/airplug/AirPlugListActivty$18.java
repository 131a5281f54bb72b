package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.common.UIHelper;

/**
 * Closes the upgrade prompt and shows the upgrade guide.
 */
class AirPlugListActivty$18 implements View.OnClickListener {
  AirPlugListActivty$18( AirPlugListActivty activity ) {
    this.activity = activity;
  }

  AirPlugListActivty activity;
  public void onClick(View v) {
    activity.upgradeDialog.dismiss();
    UIHelper.showUpgradeGuideDialog(activity);
  }
}
