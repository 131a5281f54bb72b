package com.galmevo.airplug;

import com.ixnezo.view.dialog.CustomDialogInterface;

/**
 * Negative button of the post-add prompt; it only closes the prompt.
 */
class PhoneSlaveListActivity$13$1 implements CustomDialogInterface.OnClickListener{
	final PhoneSlaveListActivity$13 parent;
	PhoneSlaveListActivity$13$1(PhoneSlaveListActivity$13 parent){
		this.parent=parent;
	}
	public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {
    	dialog.dismiss();
    }
}
