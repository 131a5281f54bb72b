/*
 * Holds the reported state of the OEM e-plug and offers static setters that pass a device handle
 * and new values straight to CLib, returning its int result. The setters change no field of any
 * instance.
 */
package com.ixnezo.clib;

/**
 * State of the OEM e-plug with temperature control.
 */
public class EplugOEMInfo {
	public boolean is_support_person_detect;
	public boolean off_line_close_enable;
	public boolean onoff;
	public boolean person_detect_enable;
	public boolean range_enable;
	public byte range_max_temp;
	public byte range_min_temp;
	public int room_temp;
	public boolean temp_threshold_enable;
	public byte temp_threshold_value;

	public static int EoSetOffLineCloseEnable(int handle, boolean enable) {
		return CLib.ClEoSetOffLineCloseEnable(handle, enable);
	}

	public static int EoSetOnoff(int handle, boolean onoff) {
		return CLib.ClEoSetOnoff(handle, onoff);
	}

	/**
	 * The range call carries the enable flag together with both bounds, max before min.
	 */
	public static int EoSetTempRange(int handle, boolean enable, byte max_temp, byte min_temp) {
		return CLib.ClEoSetTempRange(handle, enable, max_temp, min_temp);
	}

	public static int EoSetThreshold(int handle, boolean enable, byte temp) {
		return CLib.ClEoSetThreshold(handle, enable, temp);
	}
}
