/*
 * Confirm button of the gateway reminder dialog: it closes the dialog, then either adds the
 * scanned device or binds all of its slaves, and sets the static reminder flag.
 */
package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.view.CustomSlidDialog;

class AddGwConfirmListener implements View.OnClickListener {
    /** 外部类引用 */
    final WujiaListActivity activity;
    final DevInfo dev;
    final boolean isNewS3GwDev;
    final CustomSlidDialog remind;

    AddGwConfirmListener(WujiaListActivity wujiaListActivity,
            CustomSlidDialog custmDialog, DevInfo devInfo, boolean isNewS3GwDev) {
        this.activity = wujiaListActivity;
        this.remind = custmDialog;
        this.dev = devInfo;
        this.isNewS3GwDev = isNewS3GwDev;
    }

    @Override
    public void onClick(View v) {
        this.remind.dismiss();
        // With a null device the dialog still closes, but nothing is added or bound and
        // isGWReminded is left as it was.
        if (this.dev != null) {
            if (this.isNewS3GwDev) {
                this.activity.addScanDev(this.dev);
            } else {
                this.dev.bindAllSlave();
            }
            WujiaListActivity.isGWReminded = true;
        }
    }
}
