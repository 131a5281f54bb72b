/*
 * Holds the Linkon thermostat's reported stat and picks the set temperature that matches its
 * current scene.
 */
package com.ixnezo.clib;

/**
 * State of the Linkon thermostat.
 */
public class LinkonThermostatInfo {
	public Stat stat;

	/** The set temperature of the current scene in tenths of a degree: const_temp, or save_temp
	 * (work_mode 1), or go_out_temp (work_mode 2). */
	public short getIntTemp() {
		// stat must be set, and any work_mode other than 1 or 2 falls back to const_temp. For
		// example, work_mode 2 with go_out_temp 180 returns 180, which is 18.0 degrees.
		switch (stat.work_mode) {
		case 1:
			return stat.save_temp;
		case 2:
			return stat.go_out_temp;
		default:
			return stat.const_temp;
		}
	}

	/** What the thermostat reports; temperatures in tenths of a degree. */
	public static class Stat {
		public byte wind_speed;
		public byte work_mode;
		public byte running_mode;
		public float house_temp;
		public boolean power;
		public short const_temp;
		public short save_temp;
		public short go_out_temp;
		public boolean lock;
		public int humidity;
	}
}
