/*
 * Car device state: power, how long it stays on, temperature, alarms and debug text.
 */
package com.ixnezo.clib;

/**
 * State of a car companion device.
 */
public class CarInfo {
	public CarAlarm[] car_alarm;
	public String debug_info;
	public boolean on;
	public int on_keep_time;
	public int temp;
}
