/*
 * Holds one SmartDay per kind of day, each a plain array of SbtSmartItem points with no behaviour
 * of its own.
 */
package com.ixnezo.clib;

/**
 * Smart schedule of the Sbt thermostat.
 */
public class SbtSmartInfo {
	public SmartDay sat_day;
	public SmartDay sun_day;
	public SmartDay work_day;

	/** The schedule points of one kind of day. */
	public static class SmartDay {
		public SbtSmartItem[] si;
	}
}
