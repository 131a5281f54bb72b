/*
 * Plain field holder for the thermostat state, plus one method that writes most of the fields to
 * the Activity log as a single debug line.
 */
package com.ixnezo.clib;

import com.ixnezo.utils.Log;

/**
 * State of the Sbt thermostat.
 */
public class SbtThermostat {
	public byte auto_mode;
	public byte fan_speed;
	public boolean is_data_valid;
	public boolean is_low_temp_guard;
	public int low_temp;
	public int max_temp;
	public int min_temp;
	public byte mode;
	public boolean onoff;
	public int return_temp;
	public float room_temp;
	public byte scm_hour;
	public byte scm_min;
	public byte scm_sec;
	public byte scm_weekday;
	public SbtSmartInfo smart_info;
	public int temp;
	public int temp_adjust;
	public byte valve_mode;

	/** Writes the state to the log. */
	public void sbtinfoPrint() {
		// smart_info, is_data_valid, is_low_temp_guard and the scm clock fields are left out of
		// the line, so a null smart_info never matters here.
		Log.Activity.d("sbt onoff=" + onoff + " mode=" + mode + " temp=" + temp + " room_temp=" + room_temp
				+ " fan_speed=" + fan_speed + " valve_mode=" + valve_mode + " auto_mode=" + auto_mode
				+ " min_temp=" + min_temp + " max_temp=" + max_temp + " low_temp=" + low_temp
				+ " return_temp=" + return_temp + " temp_adjust=" + temp_adjust);
	}
}
