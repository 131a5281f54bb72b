/*
 * Holds a socket's per-day electricity figures and maps them onto calendar months for display.
 * getMonthPower finds each day's value by counting whole days back from nearest_data_time to a
 * position counted from the array's end.
 */
package com.ixnezo.clib;

import java.util.Calendar;

/**
 * Daily electricity use of a socket over the last months: elec_data holds one value a day in Wh,
 * oldest first, the last one for the day of nearest_data_time (seconds since 1970).
 */
public class ElecDaysStatInfo {
	public boolean is_info_valid;
	public int nearest_data_time;
	public int[] elec_data;

	/** Number of days of a month (1 to 12) of a year. */
	public static int getDayByMonth(int year, int month) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		// clear drops the current time first; Calendar months are 0-based, hence month - 1.
		cal.set(year, month - 1, 1);
		return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public static float powerToKvh(int power) {
		return power / 1000f;
	}

	/** Use of days 1 to lastDay + 1 of a month (1 to 12); 0 for days without data. */
	public int[] getMonthPower(int year, int month, int lastDay) {
		int[] power = new int[lastDay + 1];
		if (elec_data == null) {
			return power;
		}
		Calendar last = Calendar.getInstance();
		last.setTimeInMillis(nearest_data_time * 1000L);
		Calendar day = Calendar.getInstance();
		for (int i = 0; i < power.length; i++) {
			day.clear();
			day.set(year, month - 1, i + 1, last.get(Calendar.HOUR_OF_DAY), last.get(Calendar.MINUTE));
			// Both calendars share the hour and minute of the last sample, so the gap is whole
			// days and rounding absorbs a daylight-saving hour. For example, with the last sample
			// on day 10 and 30 values, i = 7 (day 8) gives back 2 and index 27.
			long back = Math.round((last.getTimeInMillis() - day.getTimeInMillis()) / (24.0 * 3600 * 1000));
			int index = elec_data.length - 1 - (int) back;
			// Days after the last sample (back < 0) or before the first one keep 0.
			if (back >= 0 && index >= 0) {
				power[i] = elec_data[index];
			}
		}
		return power;
	}
}
