/*
 * Pairs a heating valve's status and its day-period schedule with consecutive action codes 0x81
 * through 0x89, one per setting. Both fields are public and start null.
 */
package com.ixnezo.clib;

public class HeatingValue {
	public static int ACT_HEATING_VALVE_ONOFF = 0x81;
	public static int ACT_HEATING_VALVE_MODE = 0x82;
	public static int ACT_HEATING_VALVE_ANTI_LIME = 0x83;
	public static int ACT_HEATING_VALVE_FROST_PROTECTION = 0x84;
	public static int ACT_HEATING_VALVE_CHILD_LOCK = 0x85;
	public static int ACT_HEATING_VALVE_WINDOW = 0x86;
	public static int ACT_HEATING_VALVE_SUMMER_WINTER = 0x87;
	public static int ACT_HEATING_VALVE_DATE = 0x88;
	public static int ACT_HEATING_VALVE_TEMP = 0x89;

	public HeatingValveStat stat;
	public HeatingValveDayPeriod[] day_period;
}
