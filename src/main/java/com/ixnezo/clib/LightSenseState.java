/*
 * Plain data holder for battery, light level and light value readings.
 */
package com.ixnezo.clib;

/**
 * Readings of a light sensor.
 */
public class LightSenseState {
	public int battery;
	public int light_level;
	public int light_val;
}
