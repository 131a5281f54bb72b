/*
 * Plain holder of one phone's description, index and share time.
 */
package com.ixnezo.clib;

/**
 * One phone a device is shared with.
 */
public class ShareRecord {
	public String phone_desc;
	public int phone_index;
	public int phone_share_time;
}
