package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.view.CustomSlidDialog;

/**
 * Cancel button for the rename dialog; it closes the dialog without changing anything.
 */
class PhoneSlaveListActivity$12 implements View.OnClickListener {
	final PhoneSlaveListActivity activity;
	final CustomSlidDialog dialog;

	PhoneSlaveListActivity$12(PhoneSlaveListActivity activity, CustomSlidDialog dialog){
		this.activity = activity;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.dismiss();
	}
}
