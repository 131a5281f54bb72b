package com.galmevo.airplug;

import android.content.Intent;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.view.dialog.CustomDialogInterface;

/**
 * Opens the bind-phone screen in unbind mode for this device, flagged as a logged-in phone user.
 */
class PhoneSlaveListActivity$6 implements CustomDialogInterface.OnClickListener {
	final PhoneSlaveListActivity activity;
	final DevInfo dev;
	PhoneSlaveListActivity$6(PhoneSlaveListActivity activity, DevInfo dev){
		this.activity = activity;
		this.dev = dev;
	}
    public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {
        Intent intent = new Intent(activity, BindPhoneApplytActivity.class);
        intent.putExtra("handle", dev.handle);
        intent.putExtra("login_type",
                      DevInfo.LT_UNBIND);
        intent.putExtra("is_login", true);
        intent.putExtra("is_phone", true);
        // The dialog is not dismissed here.
        activity.startActivity(intent);        
    }
}
