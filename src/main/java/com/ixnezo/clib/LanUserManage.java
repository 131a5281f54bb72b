/*
 * Holds an enable flag, the latest record and the array of user records.
 */
package com.ixnezo.clib;

public class LanUserManage {
	public boolean enable;
	public LanUserRecordItem last_record;
	public LanUserRecordItem[] record;
}
