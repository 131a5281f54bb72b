/*
 * Extends PeriodTimer with a temperature range. Deleting goes through CLib using the inherited id,
 * and modifying hands this object to CLib as both of its arguments.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.MyUtils;

/**
 * A period timer of an OEM e-plug, with the room temperature range it keeps while it runs.
 */
public class UdpPeriodTimer extends PeriodTimer {
	public byte max_temp;
	public byte min_temp;

	@Override
	public int del(int dev_id) {
		return CLib.ClCommUdpPeriodTimerDel(dev_id, id);
	}

	@Override
	public int modify(int dev_id) {
		return CLib.ClCommUdpExtPeriodTimerSet(dev_id, this, this);
	}

	/** "min - max" with the unit. */
	public String getTempStr(Context context) {
		// Both ends are converted by getDisplayTemp, and the unit string is appended once, after
		// the maximum.
		return MyUtils.getDisplayTemp(context, (int) min_temp) + " - "
				+ MyUtils.getDisplayTemp(context, (int) max_temp) + MyUtils.getTempUintString(context);
	}
}
