/*
 * Groups the msg array under the serial number of its device.
 */
package com.ixnezo.clib;

/**
 * Alarm messages of one device.
 */
public class AlarmMsgList {
	public long dev_sn;
	public AlarmMsg[] msg;
}
