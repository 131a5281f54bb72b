/*
 * Stores, per serial number, a JSON list of CommHistory records and a last-time integer in one
 * private SharedPreferences file, each under its own key. CommHistory copies a
 * CommDetectorHistory, sorts newest first and compares by all three fields, so lists and sets can
 * drop repeated records.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.ixnezo.clib.CommDetectorHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * Local store of the old-protocol history of RF detectors: per serial number, the records kept
 * (as JSON) and the time of the newest one, from which the next device query starts.
 */
public class CommHistoryUtils {
	private static final String PREF_NAME = "comm_history";
	private static final String KEY_HISTORY = "his_";
	private static final String KEY_LAST_TIME = "last_time_";

	/** One detector record: what it reports (info_type), its value and when (seconds). */
	public static class CommHistory implements Comparable<CommHistory> {
		public int time_stamp;
		public int info_type;
		public int value;

		/** For reading back from JSON. */
		public CommHistory() {
		}

		public CommHistory(CommDetectorHistory his) {
			time_stamp = his.time_stamp;
			info_type = his.info_type;
			value = his.value;
		}

		/** Newest first. */
		@Override
		public int compareTo(CommHistory another) {
			// Returns -1 when this record is newer, so Collections.sort puts the largest
			// time_stamp first; equal stamps compare as 0 whatever the type or value.
			return another.time_stamp < time_stamp ? -1 : (another.time_stamp == time_stamp ? 0 : 1);
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof CommHistory)) {
				return false;
			}
			CommHistory h = (CommHistory) o;
			return h.time_stamp == time_stamp && h.info_type == info_type && h.value == value;
		}

		@Override
		public int hashCode() {
			// Mixes the same three fields that equals uses, so equal records hash equally, e.g.
			// (10*31+2)*31+5 = 9677.
			return (time_stamp * 31 + info_type) * 31 + value;
		}
	}

	private final SharedPreferences pref;

	public CommHistoryUtils(Context context) {
		pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public List<CommHistory> getHistoryJsonData(long sn) {
		String json = pref.getString(KEY_HISTORY + sn, null);
		// A missing entry, or a parse that gives null, yields a new empty list, so callers never
		// need a null check.
		List<CommHistory> list = json == null ? null : JSON.parseArray(json, CommHistory.class);
		return list == null ? new ArrayList<CommHistory>() : list;
	}

	public int getHistoryLastTime(long sn) {
		// Returns 0 for a device that was never saved.
		return pref.getInt(KEY_LAST_TIME + sn, 0);
	}

	/** Replaces the records kept for the device with these. */
	public void saveHistoryToJSON(long sn, List<CommHistory> list) {
		// commit writes synchronously before returning.
		pref.edit().putString(KEY_HISTORY + sn, JSON.toJSONString(list)).commit();
	}

	public void saveLastTimeToJSON(long sn, int lastTime) {
		pref.edit().putInt(KEY_LAST_TIME + sn, lastTime).commit();
	}
}
