/*
 * Plain data holder with no behaviour. Its fm_id and hdt fields are the same ones a
 * HealthMeasureQuery filters on, along with a time range.
 */
package com.ixnezo.clib;

/**
 * One health measurement.
 */
public class HealthMeasureData {
	public float blood_oxygen;
	public float blood_sugar;
	public float fat;
	public int fm_id;
	public int hdt;
	public int measure_cnt;
	public int mtime;
	public float muscle;
	public float plus;
	public float pressure_high;
	public float pressure_low;
	public float visual_fat;
	public float water;
	public float weight;
}
