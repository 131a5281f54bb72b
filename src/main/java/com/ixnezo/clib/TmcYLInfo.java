/*
 * Holds the thermostat state with its per-scene settings and names scenes for display. Its
 * instance methods forward each control straight to CLib by handle and return CLib's result. The
 * control methods read no field of the object, so any instance, even an empty one, can send them.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;

/**
 * State of the Yilin thermostat.
 */
public class TmcYLInfo {
	public int cur_scene;
	public int gear;
	public boolean onoff;
	public int room_temp;
	public TmcSetScene[] scene;
	public int temp;
	public int work_mode;

	/** Name of a scene: 0 manual, 1 programme, 2 comfort, 3 saving, 4 away, 5 smart. */
	public static String setSceneDesp(Context context, int scene) {
		// Any number outside 1 to 5, including 0 and negative ones, falls through to the manual
		// name.
		switch (scene) {
		case 1:
			return context.getString(R.string.tmc_yl_scene_prog);
		case 2:
			return context.getString(R.string.tmc_yl_scene_comfort);
		case 3:
			return context.getString(R.string.tmc_yl_scene_save);
		case 4:
			return context.getString(R.string.tmc_yl_scene_leave);
		case 5:
			return context.getString(R.string.tmc_yl_scene_smart);
		default:
			return context.getString(R.string.tmc_yl_scene_hand);
		}
	}

	public int YLCtrlGear(int handle, int mode, int gear) {
		return CLib.ClCtrlTmcYLGear(handle, mode, gear);
	}

	public int YLCtrlMode(int handle, int mode) {
		return CLib.ClCtrlTmcYLMode(handle, mode);
	}

	public int YLCtrlOnoff(int handle, boolean onoff) {
		return CLib.ClCtrlTmcYLOnoff(handle, onoff);
	}

	public int YLCtrlScene(int handle, int mode, int scene) {
		return CLib.ClCtrlTmcYLScene(handle, mode, scene);
	}

	/**
	 * count is passed separately from scenes; nothing here checks that it matches scenes.length.
	 */
	public int YLCtrlSceneParams(int handle, int mode, int count, TmcSetScene[] scenes) {
		return CLib.ClCtrlTmcYLSceneParams(handle, mode, count, scenes);
	}

	public int YLCtrlTemp(int handle, int mode, int temp) {
		return CLib.ClCtrlTmcYLTemp(handle, mode, temp);
	}
}
