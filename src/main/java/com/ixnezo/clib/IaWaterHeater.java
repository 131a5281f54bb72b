/*
 * Holds an electric water heater's state and maps its capacity code, half or all, to a localized
 * label.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;

public class IaWaterHeater {
	public boolean work;
	public int power;
	public int capactity;
	public int temp_set;
	public int temp_current;
	public int timer;
	
	public static final int WATERHEATER_CAP_HALF = 1 ;
	public static final int WATERHEATER_CAP_ALL = 2;
	/**
	 * 获取胆量
	 * @param context
	 * @return
	 */
	public String getCapDesp(Context context){
		// Any capacity other than 2, including 0 on a new object, shows as half.
		String desp = context.getString(R.string.appli_water_cap_half);
		switch (capactity) {
		case WATERHEATER_CAP_HALF:
			desp = context.getString(R.string.appli_water_cap_half);
			break;
		case WATERHEATER_CAP_ALL:
			desp = context.getString(R.string.appli_water_cap_all);
			break;
		}
		return desp;
	}
}
