/*
 * Holds the thermostat state as read back and offers static setters. Each setter forwards one
 * change straight to the matching CLib control call by device handle and returns that call's
 * result. The setters never touch the fields of an instance.
 */
package com.ixnezo.clib;

/**
 * State of the JNB thermostat.
 */
public class TmcJNBInfo {
	public int comfort_hold_time;
	public int comfort_temperaute;
	public int economic_hold_time;
	public int economic_temperature;
	public float env_temperature;
	public int[] scheduler;
	public int temp_temperature;
	public int vacation_remain_days;
	public float vacation_temperature;
	public int work_status;

	/**
	 * type and time reach CLib unchanged; no range check is made here.
	 */
	public static int SetTmcHoldTime(int handle, int type, int time) {
		return CLib.ClCtrlTmcJNBHoldTime(handle, type, time);
	}

	/** Holiday mode: the temperature to keep and for how many days. */
	public static int SetTmcHolidaydays(int handle, int temp, int days) {
		return CLib.ClCtrlTmcJNBHolidays(handle, temp, days);
	}

	public static int SetTmcMode(int handle, int mode) {
		return CLib.ClCtrlTmcJNBMode(handle, mode);
	}

	public static int SetTmcOnoff(int handle, boolean onoff) {
		return CLib.ClCtrlTmcJNBOnoff(handle, onoff);
	}

	/**
	 * type and temp are forwarded as given, with no check made here.
	 */
	public static int SetTmcParam(int handle, int type, int temp) {
		return CLib.ClCtrlTmcJNBParam(handle, type, temp);
	}

	/**
	 * The scheduler array is passed as it is; its length and layout are not checked here.
	 */
	public static int SetTmcScheduler(int handle, int[] scheduler) {
		return CLib.ClCtrlTmcJNBScheduler(handle, scheduler);
	}

	public static int SetTmcTemp(int handle, int temp) {
		return CLib.ClCtrlTmcJNBTemp(handle, temp);
	}
}
