/*
 * Holds an air cleaner's readings and settings as public fields, and turns its speed code into a
 * localized label through Context.getString.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;

public class IaAirCleaner {
	public static final int AIRCLEANER_SMALLBG_DEFULT = 0;
	public static final int AIRCLEANER_SMALLBG_LOW = 1;
	public static final int AIRCLEANER_SMALLBG_MID = 2;
	public static final int AIRCLEANER_SMALLBG_HI = 3;
	
	/**
	 * Speed codes run from 2 to 4. This is a separate scale from the small-background codes 0 to
	 * 3, and getSpeedDesp compares speed only against these three.
	 */
	public static final int AIRCLEANER_WIND_LOW = 2;
	public static final int AIRCLEANER_WIND_MID = 3;
	public static final int AIRCLEANER_WIND_HI = 4;
	
	public boolean onoff;
	public int power;
	public int temp;
	public int rh;
	public int pm25;
	public boolean anion;
	public boolean ultra;
	public int speed;
	public int timer;
	
	public static final short POWER_ON = 1;
	public static final short POWER_OFF= 2;
	
	public static final short WHEEL_ITEM_TYPE_FAN_HOUR = 6;
	public static final short WHEEL_ITEM_TYPE_FAN_MIN = 7;
	
	/**
	 * 获取 空气净化器风速描述
	 * @param context
	 * @return
	 */
	public String getSpeedDesp(Context context){
		// The switch has no default, so any other speed, such as 0 or 1, keeps this low label.
		String desp = context.getString(R.string.appli_low);
		switch (speed) {
		case AIRCLEANER_WIND_LOW:
			desp = context.getString(R.string.appli_low);
			break;
		case AIRCLEANER_WIND_MID:
			desp = context.getString(R.string.appli_mid);
			break;
		case AIRCLEANER_WIND_HI:
			desp = context.getString(R.string.appli_hi);
			break;
		}
		return desp;
	}
}
