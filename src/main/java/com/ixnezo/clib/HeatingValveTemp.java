/*
 * Holds the temperatures set on a heating valve and formats them through
 * HeatingValveStat.hotEconTemp, so its text matches HeatingValveStat.getHotEconTemp.
 */
package com.ixnezo.clib;

import android.content.Context;

/**
 * Temperatures set on a heating valve, in tenths of a degree.
 */
public class HeatingValveTemp {
	public short economy_temp;
	public short heat_temp;
	public short manual_temp;

	/** "comfort / economy" with the unit, for example "21.0/16.0°C". */
	public String getHotEconTempDesc(Context context) {
		return HeatingValveStat.hotEconTemp(context, heat_temp, economy_temp);
	}
}
