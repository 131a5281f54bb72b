/*
 * Plain data holder; type takes one of the two TYPE_ON_STAT values, with valid and enable flags
 * beside it.
 */
package com.ixnezo.clib;

/**
 * What a Lede lamp does when power comes on.
 */
public class LedeLedOnStat {
	/** type: the lamp stays off, or comes on, when power returns */
	public static final int TYPE_ON_STAT_OFF = 0;
	public static final int TYPE_ON_STAT_ON = 1;
	public boolean enable;
	public int type;
	public boolean valid;
}
