package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.view.dialog.CustomDialogInterface;

/**
 * Confirm action that opens quick configuration for the device, identified by its serial under
 * "dev_sn", and then closes the dialog.
 */
class PhoneSlaveListActivity$9 implements CustomDialogInterface.OnClickListener {
	final PhoneSlaveListActivity activity;
	final DevInfo dev;
	PhoneSlaveListActivity$9(PhoneSlaveListActivity activity, DevInfo dev){
		this.activity = activity;
		this.dev = dev;
	}
	public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {
        Intent intent = new Intent(activity, QuikConfigerOne.class);
        Bundle bundle = new Bundle();
        bundle.putLong("dev_sn", dev.sn);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        dialog.dismiss();
	}
}
