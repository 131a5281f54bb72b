/*
 * Holds one alarm record of value, info type and time stamp; RFDoorLockInfo and RFDoorMagnetInfo
 * each carry one, and toString prints all three fields.
 */
package com.ixnezo.clib;

public class RFDoorAlarmInfo {
	/**
	 * Plain byte codes; nothing here checks that value or info_type holds one of them.
	 */
	public static final byte ALARM_INFO_VALUE_CLOSE = 0;
	public static final byte ALARM_INFO_VALUE_OPEN = 1;
	public static final byte ALARM_INFO_TYPE_DOOR_ONOFF = 0;
	public static final byte ALARM_INFO_TYPE_DESTROY = 1;
	public static final byte ALARM_INFO_TYPE_DESTROY_LOCK = 2;
	public static final byte ALARM_INFO_TYPE_BODY = 3;
	public static final byte ALARM_INFO_TYPE_LOWPOWER = 4;
	public byte value;
	public byte info_type;
	public int time_stamp;

	@Override
	public String toString() {
		return "value=" + value + " info_type=" + info_type + " time_stamp=" + time_stamp;
	}
}
