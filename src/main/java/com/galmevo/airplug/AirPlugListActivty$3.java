package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.common.UIHelper;
import com.ixnezo.view.dialog.CustomDialogInterface;

/**
 * The same add-device choices for the custom dialog; cs is compared with the resource strings.
 */
class AirPlugListActivty$3 implements CustomDialogInterface.OnClickListener {
  AirPlugListActivty$3( AirPlugListActivty activity ) {
    this.activity = activity;
  }

  AirPlugListActivty activity;
  public void onClick(CustomDialogInterface cdi, int arg1, CharSequence cs) {
    if (cs.equals(activity.getString(R.string.add_new_air))) {
      UIHelper.showSmartConfigPage(activity, 0);
    } else if (cs.equals(activity.getString(R.string.add_pluged_air))) {
      Intent intent = new Intent(activity,
          PhoneAddDeviceActivity.class);
      Bundle bundle = new Bundle();
      bundle.putBoolean("isAddAir", true);
      bundle.putInt("added_dev", activity.sql_users.size());
      intent.putExtras(bundle);
      activity.startActivity(intent);
    }
    cdi.dismiss();
  }
}
