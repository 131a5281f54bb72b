/*
 * Detector status flags: alarm, one-off alarm, paused alarm, low battery, battery value, and
 * support for the newer history.
 */
package com.ixnezo.clib;

/**
 * Status of a detector.
 */
public class CommDetectorStat {
	public int abc_battery;
	public boolean is_alarm;
	public boolean is_alarm_once;
	public boolean is_low_battery;
	public boolean is_pause_alarm;
	public boolean is_support_new_history;
}
