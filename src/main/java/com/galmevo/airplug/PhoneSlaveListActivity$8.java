package com.galmevo.airplug;

import com.ixnezo.view.dialog.CustomDialogInterface;

/**
 * Cancel action of another confirmation dialog; it only dismisses it.
 */
class PhoneSlaveListActivity$8 implements CustomDialogInterface.OnClickListener {
	final PhoneSlaveListActivity activity;
	PhoneSlaveListActivity$8(PhoneSlaveListActivity activity){
		this.activity = activity;
	}
	public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {
        dialog.dismiss();
	}
}
