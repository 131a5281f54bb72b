/*
 * Holds the HTC heat pump's reported state as nested parts and sends edited parts back through
 * CLib. A caller changes fields of u_config or w_config, then calls the matching setter with the
 * device handle. The setter passes the whole object to the native call and returns its int result.
 * Mode names come from a string array in the app resources, read through the application context
 * so no Activity is needed.
 */
package com.ixnezo.clib;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

/**
 * State of the HTC heat pump.
 */
public class HtcHp {
	/** Work modes 0 to 2, named in R.array.htchp_modes. */
	private static final int MODE_COUNT = 3;

	public HtchpFaultStat fault_stat;
	public OtherInfo other_info;
	public String tb_sn;
	public TempInfo temp_info;
	public HtchpUserConfig u_config;
	public WorkConfig w_config;

	/** The work mode after mode, in the order the mode key steps through them. */
	public static int incMod(int mode) {
		// Wraps around: 0 goes to 1, 1 to 2, and 2 back to 0.
		return (mode + 1) % MODE_COUNT;
	}

	/** Name of the work mode in u_config. */
	public String getModeDesc() {
		String[] names = CLibApplication.getAppContext().getResources().getStringArray(R.array.htchp_modes);
		// u_config must be set; a work_mode outside the array gives "" instead of an exception.
		return u_config.work_mode >= 0 && u_config.work_mode < names.length ? names[u_config.work_mode] : "";
	}

	public int setUserConfig(int handle) {
		return CLib.ClTbCtrlStat(handle, u_config);
	}

	public int setWorkConfig(int handle) {
		return CLib.ClTbWorkConfig(handle, w_config);
	}

	/** Installer settings of the heat pump. */
	public static class WorkConfig {
		public int fan_mode;
		public int return_diff_temp;
		public int heat_defrost_circle;
		public int start_heat_defrost_temp;
		public int stop_heat_defrost_temp;
		public int stop_heat_defrost_time;
		public int sysfunc;
		public boolean return_cold_switch;
		public byte eheat_value;
		public int backlight_delay_time;
	}

	/** Temperatures and counters the heat pump reports. */
	public static class TempInfo {
		public int env_temp;
		public int tankbottom_temp;
		public int inwater_temp;
		public int outwater_temp;
		public int coil_temp;
		public int heat_capacity;
		public int heat_time;
		public int saving_power;
	}

	/** Other facts of the heat pump: dev_info is its model index. */
	public static class OtherInfo {
		public int dev_info;
	}
}
