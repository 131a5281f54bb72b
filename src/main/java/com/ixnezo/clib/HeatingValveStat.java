/*
 * Holds a heating valve's reported state, with set temperatures as shorts in tenths of a degree
 * and the temperature limits as constants. hotEconTemp is the package-wide formatter that
 * HeatingValveTemp also calls, so both classes show comfort and economy temperatures the same way.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.MyUtils;

/**
 * State of a heating valve.
 */
public class HeatingValveStat {
	/** battery value of a low battery */
	public static final int HEATING_POWER_LOW = 1;
	/** Set temperatures run from HEATING_TEMP_MIN to HEATING_TEMP_MAX in steps of HEATING_TEMP_STUP
	 * degrees; HEATING_TEMP_MIN itself means off. */
	public static final float HEATING_TEMP_MAX = 30f;
	public static final float HEATING_TEMP_MIN = 4.5f;
	public static final float HEATING_TEMP_STUP = 0.5f;
	/** manual_temp while the valve reports no set temperature */
	public static final int HEATING_TEMP_OFF = 0;
	public int battery;
	public boolean child_proof;
	public short current_temp;
	public byte day;
	public short economy_temp;
	public short heat_temp;
	public byte hour;
	public short manual_temp;
	public byte minute;
	public boolean mode;
	public byte month;
	public boolean windowfun;
	public short year;

	/** "comfort / economy" with the unit, for example "21.0/16.0°C". */
	public String getHotEconTemp(Context context) {
		return hotEconTemp(context, heat_temp, economy_temp);
	}

	/**
	 * Divides each value by 10 and passes it through MyUtils.getDisplayTemp before formatting to
	 * one decimal. Heat 215 and economy 160 give "21.5/16.0" followed by the unit string.
	 */
	static String hotEconTemp(Context context, short heat, short economy) {
		return MyUtils.getFormat(MyUtils.getDisplayTemp(context, heat / 10f), 1) + "/"
				+ MyUtils.getFormat(MyUtils.getDisplayTemp(context, economy / 10f), 1)
				+ MyUtils.getTempUintString(context);
	}
}
