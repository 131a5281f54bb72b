package com.galmevo.airplug;

import android.widget.CheckBox;

import com.ixnezo.clib.SoftNewestVersionInfo;
import com.ixnezo.view.dialog.CustomDialogInterface;

/**
 * Dismiss action of the update prompt. If the box is ticked, it records this version under
 * "no_remind" so the prompt is skipped for it.
 */
class PhoneSlaveListActivity$15 implements CustomDialogInterface.OnClickListener {
    final PhoneSlaveListActivity activity;
    final CheckBox box;
    final SoftNewestVersionInfo newestVersionInfo;
    
	PhoneSlaveListActivity$15(PhoneSlaveListActivity activity, CheckBox box, SoftNewestVersionInfo newestVersionInfo){
		this.activity = activity;
		this.box = box;
		this.newestVersionInfo = newestVersionInfo;
	}

	public void onClick(CustomDialogInterface dialog, int which, CharSequence text){
    	if(box.isChecked()){
            activity.ihomePref.edit().putString("no_remind",""+newestVersionInfo.android_newest_version).commit();
        }
        dialog.dismiss();
    }
}
