/*
 * Groups an RFDoorLockState, one alarm record, history and controller arrays, and an
 * RfDoorWifiLock.
 */
package com.ixnezo.clib;

public class RFDoorLockInfo{
	public RFDoorLockState stat;
	public RFDoorAlarmInfo alarm_info;
	public RFDoorHistoryInfo[] his;
	public RfDoorLockController[] controller;
	public RfDoorWifiLock wifilock;
}
