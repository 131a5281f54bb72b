/*
 * Holds an air heater's state as public fields and maps its gear and mode codes to localized
 * labels and a drawable resource ID. getModeDesp and getModeImg switch on the same mode codes, so
 * a new mode needs a case in both.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;

public class IaAirHeater {
	/**
	 * Gear codes run from 1 to 3 and are matched by getGearDesp.
	 */
	public static final int AIRHEATER_GEAR_LOW = 1;
	public static final int AIRHEATER_GEAR_MID= 2;
	public static final int AIRHEATER_GEAR_HI = 3;
	
	/**
	 * Mode codes run from 1 to 4. IaAirHeaterYcyt numbers its modes differently, so its constants
	 * do not fit the mode field here.
	 */
	public static final int AIRHEATER_MODE_SLEEP = 1;	
	public static final int AIRHEATER_MODE_SAVE= 2;
	public static final int AIRHEATER_MODE_COMFOT = 3;	
	public static final int AIRHEATER_MODE_FASTHOT = 4;
	
	public boolean onoff;
	public int power;
	public int temp;
	public int time;
	public int gear;
	public int mode;
	
	/**
	 * 获取风力档位
	 * @param context
	 * @return
	 */
	public String getGearDesp(Context context){
		// Any gear outside 1 to 3, such as 0 on a newly created object, reaches the default branch
		// and yields the no-gear label.
		String desp = context.getString(R.string.appli_no);
		switch (gear) {
		case AIRHEATER_GEAR_LOW:
			desp = context.getString(R.string.appli_low);
			break;
		case AIRHEATER_GEAR_MID:
			desp = context.getString(R.string.appli_mid);
			break;
		case AIRHEATER_GEAR_HI:
			desp = context.getString(R.string.appli_hi);
			break;
		default:
			desp = context.getString(R.string.appli_no);
			break;
		}
		return desp;
	}
	
	/**
	 * 获取当前模式描述
	 * @param context
	 * @return
	 */
	public String getModeDesp(Context context){
		// Mode 0 or any value above 4 matches no case and keeps this no-mode label.
		String desp = context.getString(R.string.appli_airheater_mode_no);		
		switch (mode) {
		case AIRHEATER_MODE_SLEEP:
			desp = context.getString(R.string.appli_airheater_mode_sleep);
			break;
		case AIRHEATER_MODE_SAVE:
			desp = context.getString(R.string.appli_airheater_mode_save);
			break;
		case AIRHEATER_MODE_COMFOT:
			desp = context.getString(R.string.appli_airheater_mode_comfot);
			break;
		case AIRHEATER_MODE_FASTHOT:
			desp = context.getString(R.string.appli_airheater_mode_fasthot);
			break;
		}
		return desp;
	}
	
	/**
	 * 获取当前模式图片
	 * @return
	 */
	public int getModeImg(){
		// Unknown modes fall back to the plug_rest drawable. The method returns a resource ID and
		// needs no Context.
		int res = R.drawable.plug_rest;		
		switch (mode) {
		case AIRHEATER_MODE_SLEEP:
			res = R.drawable.appli_air_heater_sleep;
			break;
		case AIRHEATER_MODE_SAVE:
			res = R.drawable.appli_air_heater_save;
			break;
		case AIRHEATER_MODE_COMFOT:
			res = R.drawable.appli_air_heater_comfort;
			break;
		case AIRHEATER_MODE_FASTHOT:
			res = R.drawable.appli_air_heater_quick;
			break;
		}
		return res;
	}
}
