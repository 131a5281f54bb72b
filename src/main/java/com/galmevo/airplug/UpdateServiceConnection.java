/*
 * Stores the download binder on the activity when UpdateService connects and passes it the
 * activity's newVer right away; disconnection is ignored, so binder keeps its last value.
 */
package com.galmevo.airplug;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * UpdateService的连接，通过onServiceConnected来取得下载Binder
 * 
 *
 */
class UpdateServiceConnection implements ServiceConnection {
	final WujiaListActivity activity;
	
	UpdateServiceConnection(WujiaListActivity activity) {
		this.activity = activity;
	}
	
	public void onServiceConnected(ComponentName name, IBinder service) {
		activity.binder = (UpdateService.DownloadBinder)service;
		activity.binder.setVersion(activity.newVer);
	}

	public void onServiceDisconnected(ComponentName name) {
		
	}
}
