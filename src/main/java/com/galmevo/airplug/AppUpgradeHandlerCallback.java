/*
 * Handles messages posted to SystemSettingsActivity's shared upgrade handler. An upgrade message
 * updates the static badge and version label with the newVersion string from its data. A null or
 * empty version hides the badge and shows the no-update text. The static views must already be
 * bound by the activity when a message arrives.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.ixnezo.http.AppUpgradeHelper;

final class AppUpgradeHandlerCallback implements Handler.Callback {
    @Override
    public boolean handleMessage(Message msg) {
        if(msg.what == AppUpgradeHelper.MSG_WHAT_APP_UPGRADE) {
            Bundle bundle = msg.getData();
            if(bundle != null) {
                String new_version = bundle.getString("newVersion");
                System.out.println("---new_version: " + new_version);
                if(new_version == null || new_version.equals("")) {
                    SystemSettingsActivity.img_upgrade_new.setVisibility(View.INVISIBLE);
                    SystemSettingsActivity.txt_version.setText(CLibApplication.getAppContext()
                            .getString(R.string.app_upgrade_no_new));
                } else {
                    SystemSettingsActivity.img_upgrade_new.setVisibility(View.VISIBLE);
                    SystemSettingsActivity.txt_version.setText("V" + new_version);
                }
            }
        }
        // True is returned for every message, including other what values and a missing bundle, so
        // each one counts as handled.
        return true;
    }
}
