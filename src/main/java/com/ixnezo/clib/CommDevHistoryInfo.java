/*
 * A device's history: its records, the current and last index, and the maximum count.
 */
package com.ixnezo.clib;

/**
 * History records of a device.
 */
public class CommDevHistoryInfo {
	public int index;
	public int index_current;
	public CommDevHistoryItem[] items;
	public int max_count;
}
