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

	/** A copy to change on the page before it is sent; its adjustments and smart mode are copies too. */
	@Override
	public XYWkq clone() {
		try {
			XYWkq o = (XYWkq) super.clone();
			if (adjust != null)
				o.adjust = new XYWkqAdjust(adjust.temp_adj, adjust.temp_top, adjust.temp_tolr, adjust.temp_otemp,
						adjust.temp_prottrig, adjust.temp_protlen);
			if (smart_mode != null) {
				XYWkqTp[] tps = smart_mode.timepoint == null ? null : smart_mode.timepoint.clone();
				for (int i = 0; tps != null && i < tps.length; i++)
					tps[i] = tps[i].clone();
				o.smart_mode = new XYWkqSmartMode(smart_mode.mode, tps);
			}
			return o;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	/** Sends this mode and its smart mode to the thermostat; returns how many of the two went through. */
	public int setMode(int handle) {
		int sent = CLib.ClXyCtrlMode(handle, mode) == 0 ? 1 : 0;
		return sent + (CLib.ClXyConfigSmartMode(handle, smart_mode) == 0 ? 1 : 0);
	}
}
