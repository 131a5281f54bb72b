/*
 * Groups an RFDoorMagnetState, one alarm record, history, and two RFAutoGuardInfo entries.
 */
package com.ixnezo.clib;

public class RFDoorMagnetInfo {
	public RFDoorMagnetState stat;
	public RFDoorAlarmInfo alarm_info;
	public RFDoorHistoryInfo[] his;
	public RFAutoGuardInfo auto_on;
	public RFAutoGuardInfo auto_off;
}
