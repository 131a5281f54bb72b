/*
 * Handles the OK button of the nickname dialog. A non-empty typed name goes to CLib as the new
 * nickname for the device handle, and the dialog then closes. A null or empty entry keeps the
 * dialog open and shows the input-name alert instead.
 */
package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;

class NickNameConfirmListener implements View.OnClickListener {
    final SystemSettingsActivity activity;
    final CustomSlidDialog dialog;
    final DevInfo devInfo;

    NickNameConfirmListener(SystemSettingsActivity activity, CustomSlidDialog dialog, DevInfo devInfo) {
        this.activity = activity;
        this.dialog = dialog;
        this.devInfo = devInfo;
    }


    @Override
    public void onClick(View v) {
        String name = dialog.getTypeString();
        if (null != name && name.length() > 0) {
            CLib.ClUserModifyNickname(devInfo.handle, name);
            dialog.dismiss();
        } else {
            AlertToast.showAlert(activity,
                    activity.getString(R.string.slave_input_name));
        }
    }
}
