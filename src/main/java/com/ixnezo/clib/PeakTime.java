/*
 * Plain data holder; for example, a begin_minute of 480 is 08:00.
 */
package com.ixnezo.clib;

/**
 * A time range in minutes of the day.
 */
public class PeakTime {
	public int begin_minute;
	public int last_minute;
}
