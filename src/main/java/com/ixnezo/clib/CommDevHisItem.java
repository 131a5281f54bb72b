package com.ixnezo.clib;

/**
 * One record of a device history, with its index and time.
 */
public class CommDevHisItem {
	public int index;
	public int timestamp;
	public boolean valid;
}
