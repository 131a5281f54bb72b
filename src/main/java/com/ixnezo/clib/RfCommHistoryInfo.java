/*
 * History page: index, current index, maximum count and items.
 */
package com.ixnezo.clib;

public class RfCommHistoryInfo {
	public short index;
	public int index_current;
	public int max_count;
	public RfCommHistoryItem[] items;
}
