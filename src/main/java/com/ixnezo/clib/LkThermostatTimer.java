/*
 * Holds one Linkon thermostat timer and turns its stored indexes and temperature into display text
 * from app resources. The temperature goes through the shared unit conversion, and each index is
 * looked up in a string array with a bounds check.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;

/**
 * A timer of the Linkon thermostat.
 */
public class LkThermostatTimer extends CommTimer {
	public byte run_mode;
	public byte scene_mode;
	public short tmp;
	public byte wind_speed;

	/** The set temperature; tmp is in tenths of a degree. */
	public String getTemp(Context context) {
		// tmp 235 becomes 23.5 before display conversion and one-decimal formatting.
		return MyUtils.getFormat(MyUtils.getDisplayTemp(context, tmp / 10f), 1)
				+ MyUtils.getTempUintString(context);
	}

	/* Wind speed, running mode and scene are indexes into the same lists the edit page offers. */

	public String getWindSpeed(Context context) {
		return item(context, R.array.linkon_wind, wind_speed);
	}

	public String getRunningMode(Context context) {
		return item(context, R.array.linkon_mode, run_mode);
	}

	public String getWorkMode(Context context) {
		return item(context, R.array.linkon_scene, scene_mode);
	}

	private static String item(Context context, int arrayId, int index) {
		String[] values = context.getResources().getStringArray(arrayId);
		// The bytes are signed, so a value above 127 arrives negative; that, and any index past
		// the array, gives "".
		return index >= 0 && index < values.length ? values[index] : "";
	}
}
