/*
 * Wraps one CommDevHisItem record in the field u.
 */
package com.ixnezo.clib;

/**
 * One history record of a device.
 */
public class CommDevHistoryItem {
	public CommDevHisItem u;
}
