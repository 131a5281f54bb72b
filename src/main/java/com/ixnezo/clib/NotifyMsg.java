/*
 * Plain data holder for one cloud notice with its device, time, type and format.
 */
package com.ixnezo.clib;

/**
 * A notice message from the cloud for a device.
 */
public class NotifyMsg {
	public String content;
	public long dev_sn;
	public String msg;
	public int msg_format;
	public int msg_time;
	public int msg_type;
	public long report_id;
}
