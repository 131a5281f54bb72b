/*
 * Holds one history entry and turns it into a localized string resource through getHistoryDesc.
 * equals and hashCode compare the same five fields: value, info_type, time_stamp, ex_type and
 * ex_value. They leave is_valid out, so entries that differ only in is_valid count as duplicates
 * in hash-based sets. compareTo orders by time_stamp alone, largest first.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;

public class RFDoorHistoryInfo implements Comparable<RFDoorHistoryInfo> {
	/**
	 * The TYPE_CTRL_LOCK_ and TYPE_POWER_ groups share the values 1 and 2, and this class reads
	 * neither group.
	 */
	public static final byte TYPE_CTRL_LOCK_APP = 1;
	public static final byte TYPE_CTRL_LOCK_REMOTE = 2;
	public static final byte TYPE_CTRL_LOCK_PHYSICAL = 3;
	public static final byte TYPE_CTRL_LOCK_WIFI = 4;
	public static final byte TYPE_CTRL_LOCK_SYSTEM = 5;
	public static final byte TYPE_POWER_LOW = 1;
	public static final byte TYPE_POWER_EMPTY = 2;

	public static final byte HISORY_TYPE_ONOFF = 0;
	public static final byte HISORY_TYPE_DISTORY_DOOR = 1;
	public static final byte HISORY_TYPE_DISTORY_LOCK = 2;
	public static final byte HISORY_TYPE_LOW_POWER = 3;
	public static final byte HISORY_TYPE_LOCK = 4;

	public boolean value;
	public byte info_type;
	public int time_stamp;
	public byte ex_type;
	public byte ex_value;
	public boolean is_valid;

	/**
	 * When isBodyDetector is true it returns the body-detector text without reading info.
	 * Otherwise info_type picks the string. HISORY_TYPE_DISTORY_LOCK, HISORY_TYPE_LOCK and any
	 * unlisted type return null, so callers must handle a null description.
	 */
	public static String getHistoryDesc(Context ctx, RFDoorHistoryInfo info, boolean isBodyDetector) {
		String desc = null;
		if (isBodyDetector) {
			desc = ctx.getString(R.string.rf_alarm_info_body);
			return desc;
		}

		switch (info.info_type) {
		case HISORY_TYPE_ONOFF:
			if (info.value) {
				desc = ctx.getString(R.string.guard_desp_on);
			} else {
				desc = ctx.getString(R.string.guard_desp_off);
			}
			break;
		case HISORY_TYPE_DISTORY_DOOR:
			desc = ctx.getString(R.string.guard_desp_nonnormal_vibrate2);
			break;
		case HISORY_TYPE_DISTORY_LOCK:
			break;
		case HISORY_TYPE_LOW_POWER:
			desc = ctx.getString(R.string.guard_comm_desp_low_battery);
			break;
		case HISORY_TYPE_LOCK:
			break;
		}

		return desc;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((int) ex_type);
		result = prime * result + ((int) ex_value);
		result = prime * result + ((int) info_type);
		result = prime * result + time_stamp;
		return prime * result + ((value) ? 1231 : 1237);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RFDoorHistoryInfo other = (RFDoorHistoryInfo) obj;
		if (ex_type != other.ex_type)
			return false;
		if (ex_value != other.ex_value)
			return false;
		if (info_type != other.info_type)
			return false;
		if (time_stamp != other.time_stamp)
			return false;
		if (value != other.value)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "RFDoorHistoryInfo [value=" + value + ", info_type=" + info_type + ", time_stamp=" + time_stamp + ", ex_type=" + ex_type + ", ex_value=" + ex_value + "]";
	}

	@Override
	public int compareTo(RFDoorHistoryInfo another) {
		// Reversed order: 200 against 100 gives -1, so sorting puts the larger time stamp first;
		// equal stamps give 0 even when the other fields differ.
		return time_stamp > another.time_stamp?-1:time_stamp==another.time_stamp?0:1;
	}
}
