/*
 * Holds an air conditioner's on/off state, power, set and current temperature, timer and mode. It
 * maps the mode code to a localized label and a drawable ID.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;

public class IaAircondition {
	/**
	 * Auto is 0, so a newly created object, whose mode defaults to 0, reads as auto.
	 */
	public static final int AIRCONDITION_MODE_AUTO = 0;
	public static final int AIRCONDITION_MODE_HOT= 1;
	public static final int AIRCONDITION_MODE_CLOD= 2;	
	public static final int AIRCONDITION_MODE_DELDUM= 3;
	public static final int AIRCONDITION_MODE_WIND = 4;
	
	public boolean onoff;
	public int power;
	public int temp;
	public int cur_temp;
	public int timer;

	public int mode;
	
	/**
	 * 获取当前模式描述
	 * @param context
	 * @return
	 */
	public String getModeDesp(Context context){
		// Auto is also the fallback, so a mode outside 0 to 4 keeps this label.
		String desp = context.getString(R.string.appli_air_mode_auto);
		switch (mode) {
		case AIRCONDITION_MODE_AUTO:
			desp = context.getString(R.string.appli_air_mode_auto);
			break;
		case AIRCONDITION_MODE_HOT:
			desp = context.getString(R.string.appli_air_mode_hot);
			break;
		case AIRCONDITION_MODE_CLOD:
			desp = context.getString(R.string.appli_air_mode_cold);
			break;
		case AIRCONDITION_MODE_DELDUM:
			desp = context.getString(R.string.appli_air_mode_dedum);
			break;
		case AIRCONDITION_MODE_WIND:
			desp = context.getString(R.string.appli_air_mode_wind);
			break;
		}
		return desp;
	}
	
	/**
	 * 获取当前模式图片
	 * @return
	 */
	public int getModeImg(){
		// This uses the same auto fallback as getModeDesp. The dehumidify mode uses the drawable
		// named hum.
		int res = R.drawable.appli_air_con_mode_auto;		
		switch (mode) {
		case AIRCONDITION_MODE_AUTO:
			res = R.drawable.appli_air_con_mode_auto;
			break;
		case AIRCONDITION_MODE_HOT:
			res = R.drawable.appli_air_con_mode_hot;
			break;
		case AIRCONDITION_MODE_CLOD:
			res = R.drawable.appli_air_con_mode_cold;
			break;
		case AIRCONDITION_MODE_DELDUM:
			res = R.drawable.appli_air_con_mode_hum;
			break;
		case AIRCONDITION_MODE_WIND:
			res = R.drawable.appli_air_con_mode_wind;
			break;
		}
		return res;
	}
}
