package com.galmevo.airplug;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the download binder once the update service binds, and hands it the pending new version.
 */
class PhoneSlaveListActivity$14 implements ServiceConnection {
	final PhoneSlaveListActivity activity;

	PhoneSlaveListActivity$14(PhoneSlaveListActivity activity){
		this.activity = activity;
	}

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.binder=(UpdateService.DownloadBinder) service;
        // Here newVer must already be set, since the binder receives it at bind time.
        activity.binder.setVersion(activity.newVer);
    }
}
