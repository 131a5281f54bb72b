/*
 * Plain holder of the share records, their count and two validity flags.
 */
package com.ixnezo.clib;

/**
 * Phones a device is shared with.
 */
public class ShareInfo {
	public boolean is_share_data_valid;
	public boolean is_super_user;
	public int record_num;
	public ShareRecord[] records;
}
