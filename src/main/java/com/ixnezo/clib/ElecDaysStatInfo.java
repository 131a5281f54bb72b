package com.ixnezo.clib;

/**
 * Daily electricity use of a socket over the last months.
 */
public class ElecDaysStatInfo {
	public boolean is_info_valid;

	public static int getDayByMonth(int a0, int a1) {
		/*BODY*/return 0;
	}

	public static float powerToKvh(int a0) {
		/*BODY*/return 0;
	}

	public int[] getMonthPower(int a0, int a1, int a2) {
		/*BODY*/return null;
	}
}
