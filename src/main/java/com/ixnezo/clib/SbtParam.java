/*
 * Plain holder of the temperature limits, low-temperature guard, adjustment and valve setting; it
 * carries values only and has no behaviour.
 */
package com.ixnezo.clib;

/**
 * Parameters of the Sbt thermostat.
 */
public class SbtParam {
	public boolean auto_mode;
	public boolean is_low_temp_guard;
	public int low_temp;
	public int max_temp;
	public int min_temp;
	public int return_temp;
	public int temp_adjust;
	public byte valve_mode;
}
