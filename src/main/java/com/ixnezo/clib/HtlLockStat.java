/*
 * Plain data holder with the lock's battery, language and volume values.
 */
package com.ixnezo.clib;

/**
 * Status of a Hutlon lock.
 */
public class HtlLockStat {
	public int battery;
	public int lang;
	public int vol;
}
