/*
 * Plain data holder for a plug's readings, its next switch and its timers.
 */
package com.ixnezo.clib;

/**
 * State of a plug.
 */
public class PlugInfo {
	public float current;
	public int electric_section;
	public int electric_total;
	public boolean is_on;
	public int next_minute;
	public boolean next_on;
	public long section_begin_time;
	public PlugTimer[] timer;
	public int voltage;
}
