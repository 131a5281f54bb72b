/*
 * Cancel-button listener for a slide dialog: a click dismisses the dialog it was built with and
 * does nothing else.
 */
package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.view.CustomSlidDialog;

class CancelClickListener implements View.OnClickListener {

    final SystemSettingsActivity activity;
    final CustomSlidDialog dialog;
    CancelClickListener(SystemSettingsActivity activity, CustomSlidDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
