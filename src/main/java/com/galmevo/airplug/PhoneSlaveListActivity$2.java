package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.common.UIHelper;
import com.ixnezo.view.StripDialog;

/**
 * Add-device menu: the first option opens smart config for a new device, and the second adds an
 * already plugged-in one.
 */
class PhoneSlaveListActivity$2 implements StripDialog.ItemOnClickListener {
    final PhoneSlaveListActivity activity;
    PhoneSlaveListActivity$2(PhoneSlaveListActivity activity){
        this.activity = activity;
    }
    public void onItemClick(StripDialog dialog, String tag, int which) {
        if (tag.equals(activity.getString(R.string.add_new_air))) {
            dialog.dismiss();
            UIHelper.showSmartConfigPage(activity, activity.handle);
        } else if (tag.equals(activity.getString(R.string.add_pluged_air))) {
            dialog.dismiss();
            Intent intent = new Intent(activity, PhoneAddDeviceActivity.class);
            Bundle bundle = new Bundle();
            // "isAddAir" tells PhoneAddDeviceActivity that this add comes from this path.
            bundle.putBoolean("isAddAir", true);
            bundle.putInt("handle", activity.handle);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }
}
