/*
 * One history entry: a validity flag, a time stamp, a type and a value.
 */
package com.ixnezo.clib;

/**
 * History of a detector.
 */
public class CommDetectorHistory {
	public boolean is_valid;
	public int time_stamp;
	public int info_type;
	public int value;
}
