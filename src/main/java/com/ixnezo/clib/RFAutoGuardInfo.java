/*
 * Holds one auto-guard schedule: start and end hours, ON/OFF type, and an enable flag.
 */
package com.ixnezo.clib;

public class RFAutoGuardInfo {
    public static byte MODE_AUTO_GUARD_ON = 1;
    public static byte MODE_AUTO_GUARD_OFF = 2;
    public byte start_hour;
    public byte end_hour;
    public byte type; //模式ON或者OFF ,1为ON,2为OFF
    public boolean enable;
}
