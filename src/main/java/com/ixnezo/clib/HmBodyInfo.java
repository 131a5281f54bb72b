/*
 * Plain data holder for a body detector's report: alarm settings, guard state and an array of
 * history records.
 */
package com.ixnezo.clib;

/**
 * State of a body detector.
 */
public class HmBodyInfo {
	public RFDoorAlarmInfo alarm_info;
	public CommDetectorAlarmTime alarm_time;
	public int battary;
	public int detectd_num;
	public RFDoorHistoryInfo[] his;
	public boolean is_guard;
	public boolean is_support_new_history;
}
