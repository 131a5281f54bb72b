/*
 * Mirrors the state of a heating device and forwards control requests into CLib with a device
 * handle. ctrlMode, ctrlFanSpeed, ctrlEco, ctrlLearn and ctrlAutoSync send the current value of
 * mode, speed, eco_mode, self_learn or is_auto_sync, so the field must be set before the call.
 * ctrlOff, ctrlTemp and settingTimer take the value as an argument and leave the fields untouched.
 * Each wrapper returns CLib's int result unchanged.
 */
package com.ixnezo.clib;

public class TeLinHeating {
	/**
	 * ctrlTemp passes its temp argument as given; these bounds are not applied in this class.
	 */
	public static final int MIN_TEMP = 5;
	public static final int MAX_TEMP = 35;

	// working mode
	public static final int TLH_M_HAND = 0;
	public static final int TLH_M_PROGRAM = 1;

	public static final int VALVE_STAT_OPEN = 1;

	public byte mode;
	public byte speed;
	public byte temp;
	public boolean eco_mode;
	public boolean self_learn;
	public boolean is_auto_sync;
	public boolean time_on;

	public TelinTimerItem[] time;

	public boolean onoff;
	public boolean is_data_valid;

    public short state;
    public short room_temp;
    public byte valve_stat;
	public short temp_bandwidth;
	public boolean fan_under_control;
	public boolean charge_enable;
	public short charge_factor_low;
	public short charge_factor_mid;
	
	public int dev_time;
	
    public int low_gear_time;
    public int mid_gear_time;
    public int high_gear_time;
    public int high_gear_time_cal;

    public short lock_flags;

    public byte hot_valve_stat;
    public byte cool_valve_stat;
    public int local_update_time;


	public int ctrlOff(int handle, boolean onoff) {
		return CLib.ClTelinCtrlOff(handle, onoff);
	}

	public int ctrlMode(int handle) {
		return CLib.ClTelinCtrlMode(handle, mode);
	}

	public int ctrlFanSpeed(int handle) {
		return CLib.ClTelinCtrlFanSpeed(handle, speed);
	}

	public int ctrlTemp(int handle, byte temp) {
		return CLib.ClTelinCtrlTemp(handle, temp);
	}

	public int ctrlEco(int handle) {
		return CLib.ClTelinCtrlEco(handle, eco_mode);
	}

	public int ctrlLearn(int handle) {
		return CLib.ClTelinCtrlLearn(handle, self_learn);
	}

	public int settingTimer(int handle, TelinTimerItem[] time) {
		return CLib.ClTelinSettingTimer(handle, time);
	}
	public int ctrlRefreshDevTime(int handle) {
		return CLib.ClTelinCtrlRefreshDevTime(handle);
	}

	public int ctrlSync(int handle) {
		return CLib.ClTelinCtrlSync(handle);
	}

	public int ctrlAutoSync(int handle) {
		return CLib.ClTelinCtrlAutoSync(handle, is_auto_sync);
	}
}
