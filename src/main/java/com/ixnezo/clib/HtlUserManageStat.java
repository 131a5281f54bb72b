/*
 * Holds one lock user entry, ordered by create_id and equal on every field, so a fresh list from
 * the lock can be sorted and compared with the one shown.
 */
package com.ixnezo.clib;

/**
 * A user of a Hutlon lock: index is its own entry, pindex the entry of the user it is bound to.
 */
public class HtlUserManageStat implements Comparable<HtlUserManageStat> {
	public short create_id;
	public short index;
	public boolean is_close_stat_reminder;
	public String name;
	public byte pic_id;
	public short pindex;

	/** Lists of users are sorted by create_id, smallest first. */
	@Override
	public int compareTo(HtlUserManageStat other) {
		// Shorts widen to int, so the difference cannot overflow; equal create_id values compare
		// as 0 even when other fields differ.
		return create_id - other.create_id;
	}

	/** Lists of users are compared by value to tell whether the lock reported a change. */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof HtlUserManageStat)) {
			return false;
		}
		HtlUserManageStat other = (HtlUserManageStat) o;
		// name may be null on either side, and two nulls count as equal.
		return create_id == other.create_id && index == other.index && pindex == other.pindex
				&& pic_id == other.pic_id && is_close_stat_reminder == other.is_close_stat_reminder
				&& (name == null ? other.name == null : name.equals(other.name));
	}

	@Override
	public int hashCode() {
		// Uses only create_id and index, both checked by equals, so equal objects hash alike.
		return create_id * 31 + index;
	}
}
