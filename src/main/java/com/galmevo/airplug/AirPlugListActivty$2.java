package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.common.UIHelper;
import com.ixnezo.view.CustomSlidDialog;

/**
 * Add-device menu in slide-dialog form; items are matched by label text.
 */
class AirPlugListActivty$2 implements CustomSlidDialog.CustomSlidDialogItemOnClickListener {
  AirPlugListActivty$2( AirPlugListActivty activity ) {
    this.activity = activity;
  }

  AirPlugListActivty activity;
  public void onItemClick(CustomSlidDialog dialog, String item, int index) {
    if (item.equals(activity.getString(R.string.add_new_air))) {
      UIHelper.showSmartConfigPage(activity, 0);
    } else if (item.equals(activity.getString(R.string.add_pluged_air))) {
      Intent intent = new Intent(activity,
          PhoneAddDeviceActivity.class);
      Bundle bundle = new Bundle();
      bundle.putBoolean("isAddAir", true);
      // The current user count is passed along so the add page knows how many devices already
      // exist.
      bundle.putInt("added_dev", activity.sql_users.size());
      intent.putExtras(bundle);
      activity.startActivity(intent);
    }
    dialog.dismiss();
  }
}
