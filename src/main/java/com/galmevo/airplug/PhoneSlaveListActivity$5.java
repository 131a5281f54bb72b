package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.view.CustomSlidDialog;

/**
 * Cancel button for the password dialog; it closes it with no change.
 */
class PhoneSlaveListActivity$5 implements View.OnClickListener {
	final PhoneSlaveListActivity activity;
    final CustomSlidDialog dialog;
	PhoneSlaveListActivity$5(PhoneSlaveListActivity activity, CustomSlidDialog dialog){
		this.activity = activity;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.dismiss();
	}
}
