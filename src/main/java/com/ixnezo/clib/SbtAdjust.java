/*
 * Plain data holder with the clock split into byte fields.
 */
package com.ixnezo.clib;

/**
 * Clock setting of the Sbt thermostat.
 */
public class SbtAdjust {
	public byte scm_hour;
	public byte scm_min;
	public byte scm_sec;
	public byte scm_weekday;
}
