package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.view.dialog.CustomDialogInterface;

/**
 * Positive button of the post-add prompt; it opens quick configuration for the device, identified
 * by its serial number under "dev_sn".
 */
class PhoneSlaveListActivity$13$2 implements CustomDialogInterface.OnClickListener{
	final PhoneSlaveListActivity$13 parent;
	final DevInfo dev;
	PhoneSlaveListActivity$13$2(PhoneSlaveListActivity$13 parent, DevInfo dev){
		this.parent=parent;
		this.dev = dev;
	}
	public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {
    	Intent intent = new Intent(parent.activity, QuikConfigerOne.class);
        Bundle bundle = new Bundle();
        bundle.putLong("dev_sn", dev.sn);
        intent.putExtras(bundle);
        parent.activity.startActivity(intent);
    	dialog.dismiss();
    }
}
