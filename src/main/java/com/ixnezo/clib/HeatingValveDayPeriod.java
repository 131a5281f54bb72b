/*
 * Holds the four switch points of a heating valve's day as hour and minute bytes and turns them
 * into "HH:MM" texts and five period descriptions. Each period starts where the previous one ends,
 * so the descriptions chain the switch points in order between the fixed bounds 00:00 and 23:59.
 * The bytes are formatted as they are, with no range check.
 */
package com.ixnezo.clib;

/**
 * The two heating and economy periods of one day of a heating valve.
 */
public class HeatingValveDayPeriod {
	public byte eh1;
	public byte eh2;
	public byte em1;
	public byte em2;
	public byte hh1;
	public byte hh2;
	public byte hm1;
	public byte hm2;

	public String getHotTime1() {
		return time(hh1, hm1);
	}

	public String getEconomicTime1() {
		return time(eh1, em1);
	}

	public String getHotTime2() {
		return time(hh2, hm2);
	}

	/* The day runs hot 00:00-hh1:hm1, economy to eh1:em1, hot to hh2:hm2, economy to eh2:em2 and
	 * hot again to 23:59. The list of the settings page shows "a - b", the day rows "a\nb". */

	public String getHotTimePeriod1Desc(boolean oneLine) {
		return period("00:00", getHotTime1(), oneLine);
	}

	public String getEconomicTimePeriod1Desc(boolean oneLine) {
		return period(getHotTime1(), getEconomicTime1(), oneLine);
	}

	public String getHotTimePeriod2Desc(boolean oneLine) {
		return period(getEconomicTime1(), getHotTime2(), oneLine);
	}

	public String getEconomicTimePeriod2Desc(boolean oneLine) {
		return period(getHotTime2(), time(eh2, em2), oneLine);
	}

	public String getHotTimePeriod3Desc(boolean oneLine) {
		return period(time(eh2, em2), "23:59", oneLine);
	}

	/**
	 * The bytes widen to int; hour 6 and minute 5 give "06:05".
	 */
	private static String time(int hour, int minute) {
		return String.format("%02d:%02d", hour, minute);
	}

	private static String period(String begin, String end, boolean oneLine) {
		return begin + (oneLine ? " - " : "\n") + end;
	}
}
