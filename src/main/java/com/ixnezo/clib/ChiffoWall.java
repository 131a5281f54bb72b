/*
 * Boiler state the SDK fills, plus static wrappers that each pass a handle straight to the
 * matching native CLib call and return its result code unchanged. Pages read the fields for
 * display and send changes through the wrappers.
 */
package com.ixnezo.clib;

/**
 * State of the Chiffo wall-hung boiler.
 */
public class ChiffoWall {
	public float cur_water_pressure;
	public int fault_code;
	public int heater_current_temp;
	public float heater_setting_temp;
	public boolean is_fan_working;
	public boolean is_fire_working;
	public boolean is_floor_heat_working;
	public boolean is_heater_mode_on;
	public boolean is_on;
	public boolean is_pump_working;
	public boolean is_radiator_working;
	public boolean is_water_mode_on;
	public boolean is_water_working;
	public int next_heat_time;
	public int water_current_temp;
	public float water_setting_temp;

	/** One step of the heating temperature, up or down. */
	public static int ChiffoCtrlDecHeaterModeTemper(int handle, boolean up) {
		// up set to true raises the temperature and false lowers it. No step size is passed, so
		// the size of one step is not chosen here.
		return CLib.ClChiffoCtrlHeaterTempStep(handle, up);
	}

	/** One step of the hot-water temperature, up or down. */
	public static int ChiffoCtrlDecWaterModeTemper(int handle, boolean up) {
		return CLib.ClChiffoCtrlWaterTempStep(handle, up);
	}

	/**
	 * This takes a whole int, while the reported heater_setting_temp is a float, so fractional
	 * settings cannot be sent through this call.
	 */
	public static int ChiffoCtrlHeaterModeTemp(int handle, int temp) {
		return CLib.ClChiffoCtrlHeaterTemp(handle, temp);
	}

	/** Hot-water mode (heater false) or heating mode (heater true). */
	public static int ChiffoCtrlMode(int handle, boolean on, boolean heater) {
		// heater picks which mode is meant, and on says whether that mode is switched on or off.
		return CLib.ClChiffoCtrlMode(handle, on, heater);
	}

	public static int ChiffoCtrlOnOff(int handle, boolean on) {
		return CLib.ClChiffoCtrlOnoff(handle, on);
	}

	/**
	 * Like the heating setter, this takes a whole int while water_setting_temp is a float.
	 */
	public static int ChiffoCtrlWaterModeTemp(int handle, int temp) {
		return CLib.ClChiffoCtrlWaterTemp(handle, temp);
	}
}
