package com.galmevo.airplug;

import com.ixnezo.view.dialog.CustomDialogInterface;

/**
 * Cancel action of a confirmation dialog; it only dismisses it.
 */
class PhoneSlaveListActivity$7 implements CustomDialogInterface.OnClickListener {
	final PhoneSlaveListActivity activity;
	PhoneSlaveListActivity$7(PhoneSlaveListActivity activity){
		this.activity = activity;
	}
    public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {
        dialog.dismiss();
    }
}
