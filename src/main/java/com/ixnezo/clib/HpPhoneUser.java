/*
 * Holds a named phone number in numeric form and is Serializable, so it can travel in an Intent or
 * Bundle; the text constructor normalises the number through parseNumber.
 */
package com.ixnezo.clib;

import java.io.Serializable;

/**
 * A phone number the gateway sends alarm texts to.
 */
public class HpPhoneUser implements Serializable {
	public String name;
	public long phome_number;

	public HpPhoneUser() {
	}

	public HpPhoneUser(String name, String number) {
		this.name = name;
		this.phome_number = parseNumber(number);
	}

	/** The digits of a typed or contact number as the gateway takes it; 0 when there are none. */
	public static long parseNumber(String number) {
		// Keeps only ASCII digits, so "(012) 345-67" becomes 1234567; the leading zero is lost in
		// the long.
		String digits = number == null ? "" : number.replaceAll("[^0-9]", "");
		if (digits.length() == 0) {
			return 0;
		}
		// A digit string above Long.MAX_VALUE makes parseLong throw NumberFormatException.
		return Long.parseLong(digits);
	}
}
