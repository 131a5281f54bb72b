/*
 * A process-wide cache keyed by device handle. getUpgradeDevInfo reads the state from the native
 * SDK on a miss and keeps it, and resetDevStateInfos drops it so the next read goes back to the
 * SDK. Both are synchronized on the instance, so the check-then-put in getUpgradeDevInfo cannot
 * interleave with a reset.
 */
package com.ixnezo.clib;

import android.content.Context;

import java.util.HashMap;

/**
 * Upgrade states of the devices being upgraded, read from the SDK once per device and kept until
 * the upgrade starts.
 */
public class DevUpgradeInfo {
	private static DevUpgradeInfo instance;
	private final HashMap<Integer, DevStateInfo> stateInfos = new HashMap<Integer, DevStateInfo>();

	/**
	 * The method is static synchronized, so two first calls still create only one instance.
	 */
	public static synchronized DevUpgradeInfo getInstance(Context context) {
		if (instance == null) {
			instance = new DevUpgradeInfo();
		}
		return instance;
	}

	public synchronized DevStateInfo getUpgradeDevInfo(int devHandle) {
		DevStateInfo info = stateInfos.get(devHandle);
		if (info == null) {
			// A null state is not cached, so the next call asks the SDK again.
			info = CLib.ClGetDevStateInfo(devHandle);
			if (info != null) {
				stateInfos.put(devHandle, info);
			}
		}
		return info;
	}

	/** The handle the upgrade goes to: the device's first sub-device when it has one. */
	public int getUpgradeDevObjhandle(int devHandle) {
		DevInfo dev = CLib.DevLookup(devHandle);
		if (dev != null && dev.num_slave > 0 && dev.objs != null) {
			// The object at index idx_slave of objs is picked. A device with no slave or no objs,
			// or an unknown handle, gets devHandle back.
			return dev.objs[dev.idx_slave].handle;
		}
		return devHandle;
	}

	/** The upgrade has started: the state is read again next time. */
	public synchronized void resetDevStateInfos(int devHandle) {
		stateInfos.remove(devHandle);
	}
}
