package com.ixnezo.clib;

/**
 * Faults and protections of the HTC heat pump.
 */
public class HtchpFaultStat {
	public static int[] faultValidBit;
	public static int[] protectValidBit;
	public int dev_fault;
	public int dev_guard;
	public int load_state;
	public int slave_onoff;
}
