/*
 * Period timer for a pot, whose delete and modify go to CLib UDP period-timer calls and whose
 * description methods return localized on/off labels, each prefixed by a space. Its extra fields
 * hold cooking settings with the same names as those in QianPaPanSceneparam.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;

public class QianpaPanPeriodTimer extends PeriodTimer {

	public static final int UDP_TIMER_TYPE_QIANPA_POT = 4;
	
	public int cook_id;
    public int microswitch;
    public int cooking_mode;
    public int hot_degress;
    public int warm_temp;
    public int cook_time;
    
    @Override
	public int del(int devid) {
		// Deletes by the inherited timer id.
		return CLib.ClCommUdpPeriodTimerDel(devid, id);
	}

	@Override
	public int modify(int devid) {
		return CLib.ClCommUdpExtPeriodTimerSet(devid, this, this);
	}

	@Override
	public String getOnDesc(Context ctx) {
        String ret="";
        ret = " " + ctx.getString(R.string.timer_poweron);
        return ret;
	}

	@Override
	public String getOffDesc(Context ctx) {
        String ret="";
        ret = " " + ctx.getString(R.string.timer_poweroff);      
        return ret;
	}
	
	@Override
	public String getPeriodEditOnDesc(Context ctx) {
        String ret="";
        ret = " " + ctx.getString(R.string.airplug_on_time);
        return ret;
	}
	
	@Override
	public String getPeriodEditOffDesc(Context ctx) {
        String ret="";
        ret = " " + ctx.getString(R.string.airplug_off_time);
        return ret;
	}	
}
