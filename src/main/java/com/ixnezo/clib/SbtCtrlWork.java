/*
 * Plain holder of the fan speed, mode, power flag and target temperature to send.
 */
package com.ixnezo.clib;

/**
 * Work settings sent to the Sbt thermostat.
 */
public class SbtCtrlWork {
	public int fan_speed;
	public int mode;
	public boolean onoff;
	public int temp;
}
