/*
 * Plain data holder with no behaviour, filled from outside; its peak and valley ranges are
 * PeakTime values.
 */
package com.ixnezo.clib;

/**
 * Electricity statistics of a socket: monthly peak/valley/normal use, prices and time ranges.
 */
public class ElecStatInfo {
	public int[] month_normal;
	public int[] month_peak;
	public int[] month_valley;
	public int peak_price;
	public PeakTime peak_time;
	public int valley_price;
	public PeakTime valley_time;
}
