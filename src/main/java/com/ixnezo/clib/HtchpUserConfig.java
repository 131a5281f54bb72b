/*
 * Holds the user-side settings of the heat pump, which HtcHp.setUserConfig sends as one object.
 */
package com.ixnezo.clib;

/**
 * User settings of the HTC heat pump: power, work mode and set temperature.
 */
public class HtchpUserConfig {
	public boolean onoff;
	public int temp;
	public int work_mode;

	public HtchpUserConfig() {
	}

	/**
	 * Copies field by field, so later edits to either object leave the other unchanged; other must
	 * not be null.
	 */
	public HtchpUserConfig(HtchpUserConfig other) {
		onoff = other.onoff;
		temp = other.temp;
		work_mode = other.work_mode;
	}
}
