/*
 * Keeps a countdown as a start second plus the seconds left at that second, so the current value
 * is worked out on demand rather than stored.
 */
package com.ixnezo.clib;

/**
 * The one-shot power on/off countdown of a device: when enabled it turns the device onoff after
 * remain_time seconds counted from time (seconds since 1970, when the value was read or set).
 */
public class ShortcutPower {
	public boolean enable;
	public boolean onoff;
	public int remain_time;
	public int time;

	/** Seconds left now. */
	public int getRemainTime() {
		// Example: remain_time 60 set at time 1000 and read at second 1045 gives 60 - 45 = 15; the
		// result goes negative once the countdown has passed.
		return remain_time - (int) (System.currentTimeMillis() / 1000 - time);
	}

	public void setRemainTime(int remainTime) {
		// The current second is stamped together with the value, so getRemainTime counts from now.
		remain_time = remainTime;
		time = (int) (System.currentTimeMillis() / 1000);
	}

	/** Puts back the values saved before a change that the device refused. */
	public void reset(boolean enable, boolean onoff, int time, int remain_time) {
		this.enable = enable;
		this.onoff = onoff;
		this.time = time;
		this.remain_time = remain_time;
	}
}
