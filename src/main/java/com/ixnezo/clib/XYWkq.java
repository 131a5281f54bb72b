/*
 * Holds the thermostat state together with its adjustments and smart mode. It can copy itself for
 * editing, and it sends the mode and the smart mode as two separate CLib calls.
 */
package com.ixnezo.clib;

/**
 * State of the XY thermostat.
 */
public class XYWkq implements Cloneable {
	public XYWkqAdjust adjust;
	public int cons_temp;
	public int cur_dst_temp;
	public int holiday_temp;
	public int lock;
	public int mode;
	public int onoff;
	public int remain_time;
	public float root_temp;
	public XYWkqSmartMode smart_mode;
	public byte smarthome_onoff;

	/** Temperature of a whole-day period made up for a day without points: the constant one. */
	public byte getDefTemp() {
		return (byte) cons_temp;
	}

	/** A copy to change on the page before it is sent. */
	@Override
	public XYWkq clone() {
		try {
			// super.clone is shallow, so adjust and smart_mode stay shared with the original, and
			// editing them through the copy changes both objects.
			return (XYWkq) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	/** Sends this mode and its smart mode to the thermostat; returns how many of the two went through. */
	public int setMode(int handle) {
		// Each call counts 1 when it returns 0, so 2 means both went through, 1 one of them and 0
		// neither; the second call is made even if the first fails.
		int sent = CLib.ClXyCtrlMode(handle, mode) == 0 ? 1 : 0;
		return sent + (CLib.ClXyConfigSmartMode(handle, smart_mode) == 0 ? 1 : 0);
	}
}
