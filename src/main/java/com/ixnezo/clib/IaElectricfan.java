/*
 * Holds an electric fan's state and turns its gear code into two localized texts: a short gear
 * label and a longer center description. Both methods fall back to the sleep text.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;

public class IaElectricfan {
	/**
	 * Gear codes run from 1 to 4, and 0 is not among them.
	 */
	public static final int ELECTRICFAN_GEAR_SLEEP = 1;
	public static final int ELECTRICFAN_GEAR_LOW = 2;
	public static final int ELECTRICFAN_GEAR_MID= 3;
	public static final int ELECTRICFAN_GEAR_HI= 4;
	
	public int power;
	public int gear;
	public boolean shake;
	public boolean work;
	public int timer;
	
	public static final short WHEEL_ITEM_TYPE_FAN_30M = 5;
	
	/**
	 * 获取风力档位
	 * @param context
	 * @return
	 */
	public String getGearDesp(Context context){
		// Gear 0 or any value above 4 keeps the sleep label, so an unset gear shows as sleep.
		String desp = context.getString(R.string.appli_fan_gear_sleep);
		switch (gear) {
		case ELECTRICFAN_GEAR_SLEEP:
			desp = context.getString(R.string.appli_fan_gear_sleep);
			break;
		case ELECTRICFAN_GEAR_LOW:
			desp = context.getString(R.string.appli_fan_gear_low);
			break;
		case ELECTRICFAN_GEAR_MID:
			desp = context.getString(R.string.appli_fan_gear_mid);
			break;
		case ELECTRICFAN_GEAR_HI:
			desp = context.getString(R.string.appli_fan_gear_hi);
			break;
		}
		return desp;
	}
	
	/**
	 * 获取风力档位的中心描述
	 * @param context
	 * @return
	 */
	public String getGearCenterDesp(Context context){
		// This mirrors getGearDesp but uses the desp strings instead of the gear strings. The two
		// switches must be kept in step.
		String desp = context.getString(R.string.appli_fan_desp_sleep);
		switch (gear) {
		case ELECTRICFAN_GEAR_SLEEP:
			desp = context.getString(R.string.appli_fan_desp_sleep);
			break;
		case ELECTRICFAN_GEAR_LOW:
			desp = context.getString(R.string.appli_fan_desp_low);
			break;
		case ELECTRICFAN_GEAR_MID:
			desp = context.getString(R.string.appli_fan_desp_mid);
			break;
		case ELECTRICFAN_GEAR_HI:
			desp = context.getString(R.string.appli_fan_desp_hi);
			break;
		}
		return desp;
	}
}
