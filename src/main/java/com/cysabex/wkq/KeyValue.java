/*
 * Plain mutable pair; the constructor sets both public fields, and either may be null.
 */
package com.cysabex.wkq;

/**
 * One title/content row of the thermostat settings lists shown by SimpleListAdapter.
 */
public class KeyValue {
	public String key;
	public String value;

	public KeyValue(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
