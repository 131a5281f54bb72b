/*
 * Holds one timer entry as on and off times, each split into hour and minute bytes.
 */
package com.ixnezo.clib;

public class KxmTimer {
	public byte on_hour;
	public byte on_min;
	public byte off_hour;
	public byte off_min;
}
