/*
 * Stateless: netChanged creates a SystemInfoBroadcast only to read the network type through the
 * application context, then stores the result in netState.
 */
package com.galmevo.airplug;

import com.ixnezo.utils.SystemInfo;

/**
 * Network-change check of the device list: reads the current network type into SystemInfo, as
 * SystemInfoBroadcast does when the system reports a change.
 */
public class NetWorkChgSerciver {

	public static void netChanged() {
		SystemInfo.getInstance().netState = new SystemInfoBroadcast().getCurrentNetType(CLibApplication.getAppContext());
	}
}
