/*
 * Cancel button of the gateway reminder dialog: it closes the dialog and sets the same static
 * isGWReminded flag as the confirm path, without adding or binding anything.
 */
package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.view.CustomSlidDialog;

class GwRemindCancelListener implements View.OnClickListener {
    /** 外部类引用 */
    final WujiaListActivity activity;
    final CustomSlidDialog remind;

    GwRemindCancelListener(WujiaListActivity wujiaListActivity, CustomSlidDialog custmDialog) {
        this.activity = wujiaListActivity;
        this.remind = custmDialog;
    }

    public void onClick(View v) {
        this.remind.dismiss();
        WujiaListActivity.isGWReminded = true;
    }
}
