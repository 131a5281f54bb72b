/*
 * Holds a family member's profile and derives the age from the stored birth year and month against
 * the device clock.
 */
package com.ixnezo.clib;

import java.util.Calendar;

/**
 * A family member of the health pages.
 */
public class HealthMemberInfo {
	public int action;
	public int bd_month;
	public int bd_year;
	public int height;
	public int id;
	public int is_current;
	public String name;
	public int sex;
	public int weight;

	/** Age in whole years from the birth year and month. */
	public int get_old() {
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - bd_year;
		// Calendar months are 0-based, hence the + 1. A year comes off only while the current
		// month is before bd_month, so birth month 5 with current month 3 subtracts one, while
		// month 5 itself does not.
		if (now.get(Calendar.MONTH) + 1 < bd_month) {
			age--;
		}
		return age;
	}
}
