/*
 * Plain data holder: an array of values plus a flag telling whether it is filled.
 */
package com.ixnezo.clib;

/**
 * A 24-hour curve (room temperature or humidity) of a device.
 */
public class Line24Hour {
	public boolean is_valid;
	public int[] value;
}
