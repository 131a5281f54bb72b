/*
 * Wraps one SharedPreferences file that holds, per serial number, a JSON array of
 * RFDoorHistoryInfo under "his_" + sn and an int time under "last_time_" + sn. saveHistoryToJSON
 * reads the stored list, merges the new records in while skipping ones equal to an existing entry,
 * sorts by the type's natural order and writes back the first DOORLOCAL_INFO_NUM. Every write uses
 * commit, so it completes before the method returns.
 */
package com.galmevo.rf.lock;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.ixnezo.clib.RFDoorHistoryInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Local store of the old-protocol door/sensor history of RF sub-devices: per serial number, the
 * last records (as JSON) and the time of the newest one, from which the next device query starts.
 */
public class DoorHistoryLocalUtil {
	/** 最多保存的历史记录条数 */
	public static final int DOORLOCAL_INFO_NUM = 200;
	private static final String PREF_NAME = "door_history";
	private static final String KEY_HISTORY = "his_";
	private static final String KEY_LAST_TIME = "last_time_";

	private SharedPreferences pref;

	public DoorHistoryLocalUtil(Context context) {
		pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Adds the stored records missing from targetList to it, newest first.
	 */
	public static void combineHistoryList(List<RFDoorHistoryInfo> localList, List<RFDoorHistoryInfo> targetList) {
		if (localList == null || targetList == null) {
			return;
		}
		for (RFDoorHistoryInfo info : localList) {
			// contains relies on RFDoorHistoryInfo.equals; duplicates already present in
			// targetList are kept.
			if (!targetList.contains(info)) {
				targetList.add(info);
			}
		}
		// The order comes from RFDoorHistoryInfo's compareTo.
		Collections.sort(targetList);
	}

	public List<RFDoorHistoryInfo> getHistoryJsonData(long sn) {
		String json = pref.getString(KEY_HISTORY + sn, null);
		List<RFDoorHistoryInfo> list = json == null ? null : JSON.parseArray(json, RFDoorHistoryInfo.class);
		// A missing key, or JSON that parses to null, yields an empty mutable list; the result is
		// never null.
		return list == null ? new ArrayList<RFDoorHistoryInfo>() : list;
	}

	public int getDoorLastTime(long sn) {
		// 0 when nothing is stored for this serial.
		return pref.getInt(KEY_LAST_TIME + sn, 0);
	}

	/** Replaces the stored records with the given ones. */
	public void saveNewHistoryToJSON(long sn, List<RFDoorHistoryInfo> list) {
		pref.edit().putString(KEY_HISTORY + sn, JSON.toJSONString(list)).commit();
	}

	/** Merges the given records into the stored ones, keeping the newest DOORLOCAL_INFO_NUM. */
	public void saveHistoryToJSON(long sn, List<RFDoorHistoryInfo> list) {
		// Copied so the caller's list is neither extended nor sorted.
		List<RFDoorHistoryInfo> all = new ArrayList<RFDoorHistoryInfo>(list);
		combineHistoryList(getHistoryJsonData(sn), all);
		if (all.size() > DOORLOCAL_INFO_NUM) {
			// A subList view of the first 200 after sorting; it is serialised immediately below.
			all = all.subList(0, DOORLOCAL_INFO_NUM);
		}
		saveNewHistoryToJSON(sn, all);
	}

	public void saveLastTimeToJSON(long sn, int lastTime) {
		pref.edit().putInt(KEY_LAST_TIME + sn, lastTime).commit();
	}

	public void delHistoryToJSON(long sn) {
		pref.edit().remove(KEY_HISTORY + sn).commit();
	}

	public void delLastTimeToJSON(long sn) {
		pref.edit().remove(KEY_LAST_TIME + sn).commit();
	}
}
