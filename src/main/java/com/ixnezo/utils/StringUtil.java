/*
 * Small string helpers: an emptiness check, and a time left in hours written with the app's day
 * and hour words.
 */
package com.ixnezo.utils;

import android.content.Context;

import com.galmevo.airplug.R;

/**
 * String helpers of the thermostat pages.
 */
public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** A time left in hours, written as days and hours, e.g. "2 days 5 hours". */
	public static String getremainTime(Context context, short hours) {
		// Integer division splits the hours: 53 gives day 2 and hour 5, and 24 gives 1 day and 0
		// hours, because the hours part is always written.
		int day = hours / 24;
		int hour = hours % 24;
		StringBuilder sb = new StringBuilder();
		if (day > 0) {
			sb.append(day).append(context.getString(R.string.day));
		}
		sb.append(hour).append(context.getString(R.string.hour));
		return sb.toString();
	}
}
