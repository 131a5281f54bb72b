/*
 * Holds the heat pump's fault and guard bitmasks next to its load and slave state. The two static
 * arrays list which bit positions of those masks are shown.
 */
package com.ixnezo.clib;

/**
 * Faults and protections of the HTC heat pump.
 */
public class HtchpFaultStat {
	/** Bits of dev_fault (0 to 8) and of dev_guard that the breakdown page lists; the guard bits follow
	 * the fault bits on that page. */
	public static final int[] faultValidBit = {0, 1, 2, 3, 4, 5, 6, 7, 8};
	public static final int[] protectValidBit = {0, 1, 2, 3, 4, 5, 6, 7};
	public int dev_fault;
	public int dev_guard;
	public int load_state;
	public int slave_onoff;
}
