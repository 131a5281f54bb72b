package com.ixnezo.clib;

/**
 * What a Lede lamp does when power comes on.
 */
public class LedeLedOnStat {
	public static final int TYPE_ON_STAT_OFF = 0;
	public static final int TYPE_ON_STAT_ON = 0;
	public boolean enable;
	public int type;
	public boolean valid;
}
