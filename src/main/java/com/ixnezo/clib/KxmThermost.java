/*
 * Holds thermostat state as on/off, a mode byte, setting and room temperatures, a fan speed byte
 * and an energy flag. It sits alongside byte constants grouped by prefix: KXM_WM_ for work modes,
 * KXM_CA_ for the on/off, mode, temperature, FS and EC items, and KXM_FS_ for low to auto. None of
 * these is referenced in this class.
 */
package com.ixnezo.clib;

public class KxmThermost {
	public final static byte KXM_WM_UNKNOWN = 0;
	public final static byte KXM_WM_COLD = 1;
	public final static byte KXM_WM_FAN_HOT = 2;
	public final static byte KXM_WM_WATER_HOT = 3;
	public final static byte KXM_WM_FAN_WATER_HOT = 4;
	
	public final static byte KXM_CA_NONE = 0;
	public final static byte KXM_CA_ONOFF = 1;
	public final static byte KXM_CA_MODE = 2;
	public final static byte KXM_CA_TEMP = 3;
	public final static byte KXM_CA_FS = 4;
	public final static byte KXM_CA_EC = 5;
	
	public final static byte KXM_FS_UNKNOWN = 0;
	public final static byte KXM_FS_LOW = 1;
	public final static byte KXM_FS_MIDDLE = 2;
	public final static byte KXM_FS_HIGH = 3;
	public final static byte KXM_FS_AUTO = 4;
	
	/**
	 * Named upper and lower temperature bounds, 35 and 5.
	 */
	public final static int KXM_THERMOST_TEMP_MAX = 35;
	public final static int KXM_THERMOST_TEMP_MIN = 5;
	
	public boolean onoff;
	public byte mode;
	public byte setting_temp;
	public byte room_temp;
	public byte fan_speed;
	public boolean energy_cons;
	
	public final static int KXM_POWER_HOT_TEMP = 16;
	public final static int KXM_POWER_COLD_TEMP = 28;
	
	
}
