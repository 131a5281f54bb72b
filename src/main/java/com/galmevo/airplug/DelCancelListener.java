/*
 * Closes the given slide dialog on click and does nothing else, so no device or list state
 * changes.
 */
package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.view.CustomSlidDialog;

class DelCancelListener implements View.OnClickListener {
    /** 外部类引用 */
    final WujiaListActivity activity;
    /**
     * Dialog created by the caller; this listener only dismisses it.
     */
    final CustomSlidDialog dialog;

    DelCancelListener(WujiaListActivity wujiaListActivity, CustomSlidDialog custmDialog) {
        this.activity = wujiaListActivity;
        this.dialog = custmDialog;
    }

    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
