/*
 * On confirm, passes the device to DevLocalInfoUtil, has the activity delete it locally, then
 * closes the dialog.
 */
package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.DevLocalInfoUtil;
import com.ixnezo.view.CustomSlidDialog;

class DelConfirmClickListener implements View.OnClickListener {
    /** 外部类引用 */
    final WujiaListActivity activity;
    final DevInfo dev;
    final CustomSlidDialog dialog;

    DelConfirmClickListener(WujiaListActivity wujiaListActivity, DevInfo devInfo, CustomSlidDialog custmDialog) {
        this.activity = wujiaListActivity;
        this.dev = devInfo;
        this.dialog = custmDialog;
    }

    public void onClick(View v) {
        DevLocalInfoUtil.getInstance().setDevIsSupportLa(this.dev);
        this.activity.DelLoacalDev(this.dev);
        // Dismissal comes after both calls, so an exception in either leaves the dialog open.
        this.dialog.dismiss();
    }
}
