/*
 * Plain record with public fields; dev_sn ties the message to a device.
 */
package com.ixnezo.clib;

/**
 * An alarm message of a device, as kept in the alarm log.
 */
public class AlarmMsg {
	public int alarm_duration;
	public int alarm_id;
	public String alarm_msg;
	public String alarm_name;
	public int alarm_time;
	public int alarm_type;
	public int alarm_uuid;
	public long dev_sn;
	public boolean is_read;
}
