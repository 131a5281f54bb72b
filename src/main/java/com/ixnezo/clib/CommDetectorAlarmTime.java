/*
 * The alarm times of a detector, as an int array the SDK fills.
 */
package com.ixnezo.clib;

/**
 * Alarm time setting of a detector.
 */
public class CommDetectorAlarmTime {
	public int[] time;
}
