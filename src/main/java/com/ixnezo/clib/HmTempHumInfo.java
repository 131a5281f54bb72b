/*
 * Plain data holder for a sensor report, with current readings, a battery warning and a history
 * array whose validity is flagged separately.
 */
package com.ixnezo.clib;

/**
 * State of a temperature and humidity sensor.
 */
public class HmTempHumInfo {
	public byte battary;
	public int cur_hum;
	public int cur_temp;
	public float cur_temp100;
	public HmHistory[] his_data;
	public boolean is_history_data_valid;
	public boolean is_low_battary_warn;
	public boolean support_temp100;
}
