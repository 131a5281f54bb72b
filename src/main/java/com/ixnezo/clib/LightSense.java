/*
 * Plain data holder wrapping a light sensor's readings.
 */
package com.ixnezo.clib;

/**
 * State of a light sensor.
 */
public class LightSense {
	public LightSenseState stat;
}
