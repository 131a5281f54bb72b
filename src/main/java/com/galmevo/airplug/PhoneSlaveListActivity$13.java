package com.galmevo.airplug;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.view.dialog.CustomDialog;

/**
 * Runs after a device is added, and prompts for quick configuration only when the device is still
 * offline with sub_type 3.
 */
class PhoneSlaveListActivity$13 implements Runnable {
	final PhoneSlaveListActivity activity;
	final int devHandle;
	PhoneSlaveListActivity$13(PhoneSlaveListActivity activity, int devHandle){
		this.activity=activity;
		this.devHandle=devHandle;
	}

    @Override
    public void run() {
        DevInfo dev=CLib.DevLookup(devHandle);
        // The device is fetched again by handle because it may have been removed or come online
        // since it was added.
        if(dev==null||dev.sub_type!=3||dev.is_online)
            return;
        new CustomDialog(activity)
                .setTitle(activity.getString(R.string.quik_add_suc))
                .setMessage(activity.getString(R.string.quik_add_config_tip))
                .setPositiveButton(activity.getString(R.string.common_ok), new PhoneSlaveListActivity$13$2(this, dev))
                .setNegativeButton(activity.getString(R.string.common_cancle),new PhoneSlaveListActivity$13$1(this))
                .show();
    }
}
