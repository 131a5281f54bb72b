/*
 * One alarm of a car device, with its id and time.
 */
package com.ixnezo.clib;

/**
 * An alarm of a car companion device.
 */
public class CarAlarm {
	public int id;
	public long time;
}
