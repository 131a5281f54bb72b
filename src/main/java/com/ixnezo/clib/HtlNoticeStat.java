/*
 * Holds one notice setting of a lock, ordered by type and equal on both fields, so sorted lists
 * can be compared element by element.
 */
package com.ixnezo.clib;

/**
 * A notice setting of a Hutlon lock; lists of them are sorted by type and compared by value.
 */
public class HtlNoticeStat implements Comparable<HtlNoticeStat> {
	public boolean support_remind;
	public byte type;

	@Override
	public int compareTo(HtlNoticeStat other) {
		// Both bytes widen to int, so the difference stays within -255..255 and cannot overflow.
		return type - other.type;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof HtlNoticeStat)) {
			return false;
		}
		HtlNoticeStat other = (HtlNoticeStat) o;
		return type == other.type && support_remind == other.support_remind;
	}

	@Override
	public int hashCode() {
		// Built from the same two fields as equals, so equal objects always hash alike.
		return type * 2 + (support_remind ? 1 : 0);
	}
}
