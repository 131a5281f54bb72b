package com.galmevo.airplug;

import android.widget.CheckBox;

import com.ixnezo.clib.SoftNewestVersionInfo;
import com.ixnezo.view.dialog.CustomDialogInterface;

/**
 * Confirm action of the update prompt. It records "no_remind" the same way, then starts the
 * download.
 */
class PhoneSlaveListActivity$16 implements CustomDialogInterface.OnClickListener {
	final PhoneSlaveListActivity activity;
    final CheckBox box;
    final SoftNewestVersionInfo newestVersionInfo;
    PhoneSlaveListActivity$16(PhoneSlaveListActivity activity, CheckBox box, SoftNewestVersionInfo newestVersionInfo){
    	this.activity= activity;
    	this.box = box;
    	this.newestVersionInfo = newestVersionInfo;
    }
	public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {
    	if(box.isChecked()){
            activity.ihomePref.edit().putString("no_remind",""+newestVersionInfo.android_newest_version).commit();
        }
        // The service must already be bound, because binder is only set in onServiceConnected.
        activity.binder.start();
        dialog.dismiss();
    }
}
