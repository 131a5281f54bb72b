/*
 * Holds one unit's status as flat public fields. These cover online state and which pumps and
 * heaters run, a run-state byte, machine type, fan high/low flags and water position. It also
 * carries six temperature readings, a set of fault flags and a sensor fault flag per reading, plus
 * two out-water temperature limit flags. Per-subsystem detail sits in sub_system_info.
 */
package com.ixnezo.clib;

public class KxmStat {
	public boolean is_online;
	public boolean back_pump_run;
	public boolean cir_pump_run;
	public boolean in_water_pump_run;
	public boolean water_pump_run;
	public boolean is_elec_hot_run;
	public boolean sw_dir_tap_run;
	public byte run_stat;
	public byte machine_type;
	public boolean is_fan_high;
	public boolean is_fan_low;
	public byte water_pos;
	public byte water_box_temp;
	public byte out_water_temp;
	public byte water_temp;
	public byte in_water_temp;
	public byte back_water_temp;
	public byte env_temp;
	
	/**
	 * Fault flags, each true while that fault is reported.
	 */
	public boolean is_in_out_temp_big_fault;
	public boolean is_ctrl_comu_fault;
	public boolean is_no_phase_L2_fault;
	public boolean is_no_phase_L3_fault;
	public boolean is_anti_phase_fault;

	public boolean sensor_water_box_fault;
	public boolean sensor_in_water_fault;
	public boolean sensor_out_water_fault;
	public boolean sensor_water_fault;
	public boolean sensor_back_water_fault;
	public boolean sensor_env_fault;
	public boolean is_out_water_temp_low_fault;
	public boolean is_out_water_temp_high_fault;
	
	public KxmSubStat[] sub_system_info;
}
