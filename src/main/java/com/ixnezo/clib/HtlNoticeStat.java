package com.ixnezo.clib;

/**
 * A notice setting of a Hutlon lock.
 */
public class HtlNoticeStat implements Comparable<HtlNoticeStat> {
	public boolean support_remind;
	public byte type;
}
