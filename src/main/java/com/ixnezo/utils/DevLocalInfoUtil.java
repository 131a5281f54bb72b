/*
 * Keeps per-device facts in LocalInfoStoreUtils under a key made of a prefix and the serial.
 * setDevType(DevInfo) first fills unknown types in the DevInfo from what was kept, then stores the
 * types it now has. The LA flag is written only when the device reports support and is never set
 * back to 0.
 */
package com.ixnezo.utils;

import android.content.Context;

import com.galmevo.airplug.CLibApplication;
import com.ixnezo.clib.DevInfo;

/**
 * Device facts the phone keeps between runs: the type last seen of each serial (from the LAN probe
 * or the device itself) and whether the device has been seen to support LA linkage.
 */
public class DevLocalInfoUtil {
	/** The type a device reports while it is not known yet. */
	private static final int TYPE_UNKNOWN = 255;
	private static final String KEY_SUB_TYPE = "dev_sub_type_";
	private static final String KEY_EXT_TYPE = "dev_ext_type_";
	private static final String KEY_SUPPORT_LA = "dev_support_la_";

	private static DevLocalInfoUtil instance;
	private final LocalInfoStoreUtils store;

	private DevLocalInfoUtil(Context context) {
		store = LocalInfoStoreUtils.getInstance(context);
	}

	/**
	 * Uses the application context; whichever context reaches getInstance first builds the single
	 * instance, and later contexts are ignored.
	 */
	public static DevLocalInfoUtil getInstance() {
		return getInstance(CLibApplication.getAppContext());
	}

	public static synchronized DevLocalInfoUtil getInstance(Context context) {
		if (instance == null) {
			instance = new DevLocalInfoUtil(context);
		}
		return instance;
	}

	/** Keeps the type of the device with this serial. */
	public void setDevType(long sn, int devType, int extType) {
		// A sub type of 255 or 0 counts as unknown and never overwrites a kept value; for the ext
		// type only 255 does.
		if (devType != TYPE_UNKNOWN && devType != 0) {
			store.storeInt(KEY_SUB_TYPE + sn, devType);
		}
		if (extType != TYPE_UNKNOWN) {
			store.storeInt(KEY_EXT_TYPE + sn, extType);
		}
	}

	/** Fills a type the device does not report yet from the kept one, and keeps the types it reports. */
	public void setDevType(DevInfo dev) {
		if (dev == null) {
			return;
		}
		if (dev.sub_type == TYPE_UNKNOWN) {
			// Example: sub_type 255 with 12 kept gives 12; with nothing kept it stays 255.
			dev.sub_type = store.restoreInt(KEY_SUB_TYPE + dev.sn, TYPE_UNKNOWN);
		}
		if (dev.ext_type == TYPE_UNKNOWN) {
			dev.ext_type = store.restoreInt(KEY_EXT_TYPE + dev.sn, TYPE_UNKNOWN);
		}
		// Writes back what the device now has; a restored value just rewrites itself, and an
		// unknown one is skipped by the checks above.
		setDevType(dev.sn, dev.sub_type, dev.ext_type);
	}

	/** Whether the device supports LA now or was seen supporting it before. */
	public boolean getDevIsSupportLa(DevInfo dev) {
		// Once stored as 1 this stays true, even if the device later stops reporting support,
		// because nothing here stores 0.
		return dev.isSupportLa() || store.restoreInt(KEY_SUPPORT_LA + dev.sn, 0) != 0;
	}

	/** Keeps that the device supports LA, when it says so. */
	public void setDevIsSupportLa(DevInfo dev) {
		if (dev.isSupportLa()) {
			store.storeInt(KEY_SUPPORT_LA + dev.sn, 1);
		}
	}
}
