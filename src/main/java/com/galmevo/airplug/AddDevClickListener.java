/*
 * Forwards a click on the attached view to the list activity, which opens the add-device strip
 * dialog.
 */
package com.galmevo.airplug;

import android.view.View;

class AddDevClickListener implements View.OnClickListener {
    final WujiaListActivity activity;

    AddDevClickListener(WujiaListActivity wujiaListActivity) {
        this.activity = wujiaListActivity;
    }

    public void onClick(View view) {
        this.activity.addDevStripDialog();
    }
}
