/*
 * Holds on/off state, a mode byte, target temperatures for cold, heat and hot water, a time as
 * hour and minute, and a timer array.
 */
package com.ixnezo.clib;

public class KxmHost {
	public boolean on_off;
	public byte mode;
	public byte cold_setting_temp;
	public byte hot_setting_temp;
	public byte hot_water_setting_temp;
	public byte t_min;
	public byte t_hour;
	
	/**
	 * Candidate values for mode.
	 */
	public final static byte KXM_MODE_WATER = 0;
	public final static byte KXM_MODE_COLD = 1;
	public final static byte KXM_MODE_HEAT = 2;
	
	public KxmTimer[] timer;
}
