/*
 * One detector alarm setting: a type code and its value.
 */
package com.ixnezo.clib;

/**
 * One alarm setting of a detector.
 */
public class CommDetectorAlarm {
	public int info_type;
	public int value;
}
