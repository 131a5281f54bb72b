package com.ixnezo.clib;

/**
 * A user of a Hutlon lock.
 */
public class HtlUserManageStat implements Comparable<HtlUserManageStat> {
	public short create_id;
	public short index;
	public boolean is_close_stat_reminder;
	public String name;
	public byte pic_id;
	public short pindex;
}
