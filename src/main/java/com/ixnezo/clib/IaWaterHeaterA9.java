/*
 * Holds state for the A9 water heater and turns its fire_level and mode codes into localized
 * labels. The MODEL aliases share values with the mode codes, so either set of names selects the
 * same label in getMode.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;

public class IaWaterHeaterA9 {
	/**
	 * Mode codes run from 1 to 5 and are compared with mode by getMode.
	 */
	public static final int WATTER_A9_MODE_AUTO = 1;
	public static final int WATTER_A9_MODE_BATH = 2;
	public static final int WATTER_A9_MODE_DISHES= 3;
	public static final int WATTER_A9_MODE_VWGE = 4;
	public static final int WATTER_A9_MODE_CLOTHES = 5;
	/* The same modes under the names the mode chooser uses: auto, bath, dishes, vegetables, clothes. */
	public static final int MODEL_AUTO = WATTER_A9_MODE_AUTO;
	public static final int AUTO_MODEL_OLD = WATTER_A9_MODE_BATH;
	public static final int MODEL_CHILD = WATTER_A9_MODE_DISHES;
	public static final int MODEL_ENERGY = WATTER_A9_MODE_VWGE;
	public static final int MODEL_HOT = WATTER_A9_MODE_CLOTHES;
	
	/**
	 * Fire codes run from 0 to 3 (no, left, right, all). Code 0 matches the default of a newly
	 * created object.
	 */
	public static final int WATTER_A9_FIRE_NO = 0;
	public static final int WATTER_A9_FIRE_LEFT = 1;
	public static final int WATTER_A9_FIRE_RIGHT = 2;
	public static final int WATTER_A9_FIRE_ALL = 3;
	
	public boolean water_on;
	public boolean is_t1;
	public boolean is_t2;
	public boolean large_on;
	public boolean little_on;
	public boolean wind_on;
	public int temp_set;
	public int temp_current;
	/**
	 * This field is compared with the WATTER_A9_FIRE codes in getFireMode.
	 */
	public int fire_level;
	public int gas;
	public int count;
	/**
	 * This field is compared with the WATTER_A9_MODE codes in getMode, and 0 is not one of them.
	 */
	public int mode;
	public boolean fire_on;
	public boolean is_first;

	/**
	 * 获取火力
	 * @param context
	 * @return
	 */
	public String  getFireMode(Context context){
		// Values outside 0 to 3 keep the no-fire label.
		String desp = context.getString(R.string.appli_water_a9_fire_no);
		switch (fire_level) {
		case WATTER_A9_FIRE_NO:
			desp = context.getString(R.string.appli_water_a9_fire_no);
			break;
		case WATTER_A9_FIRE_LEFT:
			desp = context.getString(R.string.appli_water_a9_fire_left);
			break;
		case WATTER_A9_FIRE_RIGHT:
			desp = context.getString(R.string.appli_water_a9_fire_right);
			break;
		case WATTER_A9_FIRE_ALL:
			desp = context.getString(R.string.appli_water_a9_fire_all);
			break;
		}
		return desp;
	}
	
	
	/**
	 * 获取模式
	 * @param context
	 * @return
	 */
	public String  getMode(Context context){
		// Mode 0, which is the value on a new object, and any value above 5 both read as auto.
		String desp = context.getString(R.string.appli_water_a9_mode_auto);
		switch (mode) {
		case WATTER_A9_MODE_AUTO:
			desp = context.getString(R.string.appli_water_a9_mode_auto);
			break;
		case WATTER_A9_MODE_BATH:
			desp = context.getString(R.string.appli_water_a9_mode_bath);
			break;
		case WATTER_A9_MODE_DISHES:
			desp = context.getString(R.string.appli_water_a9_mode_dishes);
			break;
		case WATTER_A9_MODE_VWGE:
			desp = context.getString(R.string.appli_water_a9_mode_vwge);
			break;
		case WATTER_A9_MODE_CLOTHES:
			desp = context.getString(R.string.appli_water_a9_mode_cloth);
			break;
		}
		return desp;
	}


}
