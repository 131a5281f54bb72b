/*
 * Holds a KateRfEplugStat; power codes are off 0 and on 1; the action code is 67.
 */
package com.ixnezo.clib;

public class KateRfEPlug {
	public static final byte POWER_OFF = 0;

	public static final byte POWER_ON = 1;

	public static final byte ACT_KTCZ_ONOFF = 67;

	public KateRfEplugStat stat;
}
