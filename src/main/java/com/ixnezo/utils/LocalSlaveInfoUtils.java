/*
 * Stateless: each call goes to the shared LocalInfoStoreUtils under "slave_invalid_" plus the
 * serial, storing 1 for invalid and 0 for valid.
 */
package com.ixnezo.utils;

/**
 * Remembers on the phone which gateway slaves were deleted (marked invalid), so the list hides
 * them until the gateway reports them again.
 */
public class LocalSlaveInfoUtils {
	private static final String KEY_INVALID = "slave_invalid_";

	public void setSlaveInvalid(long sn, boolean invalid) {
		LocalInfoStoreUtils.getInstance().storeInt(KEY_INVALID + sn, invalid ? 1 : 0);
	}

	public boolean isSlaveInvalid(long sn) {
		// A serial never stored reads as 0, so it counts as valid.
		return LocalInfoStoreUtils.getInstance().restoreInt(KEY_INVALID + sn, 0) != 0;
	}
}
