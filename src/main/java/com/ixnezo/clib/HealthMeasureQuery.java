/*
 * Plain data holder: a begin and end time plus fm_id and hdt to filter by.
 */
package com.ixnezo.clib;

/**
 * A query for health measurements.
 */
public class HealthMeasureQuery {
	public int begin_time;
	public int end_time;
	public int fm_id;
	public int hdt;
}
