/*
 * Groups a detector's alarm setting, alarm times, history entries and status, each held in its own
 * class.
 */
package com.ixnezo.clib;

/**
 * State of a detector (smoke, gas, CO, water, SOS): alarm settings, history and status.
 */
public class CommDetector {
	public CommDetectorAlarm alarm_info;
	public CommDetectorAlarmTime alarm_time;
	public CommDetectorHistory[] his;
	public CommDetectorStat stat;
}
