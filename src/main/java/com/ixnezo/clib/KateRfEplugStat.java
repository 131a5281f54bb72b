/*
 * A single on/off flag, which KateRfEPlug holds through its stat field.
 */
package com.ixnezo.clib;

public class KateRfEplugStat {

	public boolean onoff;
}
