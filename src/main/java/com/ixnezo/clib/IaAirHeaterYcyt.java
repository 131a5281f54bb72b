/*
 * Holds state for the Ycyt heater, keeping current and set temperature apart, and maps its gear
 * and mode codes to localized labels and a drawable ID. Its codes differ from IaAirHeater's: gear
 * 1 means closed, and the modes are renumbered with a fifth temperature mode. The two classes'
 * constants are therefore not interchangeable.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;

public class IaAirHeaterYcyt {
	/**
	 * Gear 1 is closed and produces the same no-gear label as an unknown gear.
	 */
	public static final int AIRHEATER_YCYT_GEAR_CLOSE = 1;
	public static final int AIRHEATER_YCYT_GEAR_LOW = 2;
	public static final int AIRHEATER_YCYT_GEAR_MID = 3;	
	public static final int AIRHEATER_YCYT_GEAR_HI = 4;
	
	/**
	 * For example, mode 3 is sleep here but comfort in IaAirHeater.
	 */
	public static final int AIRHEATER_YCYT_MODE_COMFOT = 1;
	public static final int AIRHEATER_YCYT_MODE_FASTHOT = 2;
	public static final int AIRHEATER_YCYT_MODE_SLEEP = 3;
	public static final int AIRHEATER_YCYT_MODE_SAVE = 4;
	public static final int AIRHEATER_YCYT_MODE_TEMPER = 5;
	
	public boolean onoff;
	public int cur_temp;
	public int set_temp;
	public int time;
	public int time_on;
	public int gear;
	public int mode;
	
	/**
	 * 获取风力档位
	 * @param context
	 * @return
	 */
	public String getGearDesp(Context context){
		// The closed case and the default both give the no-gear label, so 0, 1 and anything above
		// 4 all read the same.
		String desp = context.getString(R.string.appli_no);
		switch (gear) {
		case AIRHEATER_YCYT_GEAR_CLOSE:
			desp = context.getString(R.string.appli_no);
			break;
		case AIRHEATER_YCYT_GEAR_LOW:
			desp = context.getString(R.string.appli_low);
			break;
		case AIRHEATER_YCYT_GEAR_MID:
			desp = context.getString(R.string.appli_mid);
			break;
		case AIRHEATER_YCYT_GEAR_HI:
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
		// Modes outside 1 to 5 keep this no-mode label.
		String desp = context.getString(R.string.appli_airheater_mode_no);		
		switch (mode) {
		case AIRHEATER_YCYT_MODE_SLEEP:
			desp = context.getString(R.string.appli_airheater_mode_sleep);
			break;
		case AIRHEATER_YCYT_MODE_FASTHOT:
			desp = context.getString(R.string.appli_airheater_mode_fasthot);
			break;
		case AIRHEATER_YCYT_MODE_COMFOT:
			desp = context.getString(R.string.appli_airheater_mode_comfot);
			break;
		case AIRHEATER_YCYT_MODE_SAVE:
			desp = context.getString(R.string.appli_airheater_mode_save);
			break;
		case AIRHEATER_YCYT_MODE_TEMPER:
			desp = context.getString(R.string.appli_airheater_mode_temper);
			break;

		}
		return desp;
	}
	
	/**
	 * 获取当前模式图片
	 * @return
	 */
	public int getModeImg(){
		// Modes outside 1 to 5 return plug_rest. The temper case uses a drawable that IaAirHeater
		// never selects.
		int res = R.drawable.plug_rest;		
		switch (mode) {
		case AIRHEATER_YCYT_MODE_SLEEP:
			res = R.drawable.appli_air_heater_sleep;
			break;
		case AIRHEATER_YCYT_MODE_FASTHOT:
			res = R.drawable.appli_air_heater_quick;
			break;
		case AIRHEATER_YCYT_MODE_COMFOT:
			res = R.drawable.appli_air_heater_comfort;
			break;
		case AIRHEATER_YCYT_MODE_SAVE:
			res = R.drawable.appli_air_heater_save;
			break;
		case AIRHEATER_YCYT_MODE_TEMPER:
			res = R.drawable.appli_air_heater_temper;
			break;
		}
		return res;
	}
}
