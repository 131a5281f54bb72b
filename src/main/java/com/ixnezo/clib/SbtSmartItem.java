/*
 * Plain pair of an hour and a byte temperature, with no behaviour.
 */
package com.ixnezo.clib;

/**
 * One point of the Sbt smart schedule.
 */
public class SbtSmartItem {
	public int hour;
	public byte temp;
}
