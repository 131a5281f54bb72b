/*
 * Mode and temperature payload, not itself a CommTimer, that CommTimer keeps in extInfo and copies
 * deeply in its copy constructor.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;

public class CommTimerExtZykt{

    public byte mode;
    public byte tmp;

	public CommTimerExtZykt() {

    }

    public CommTimerExtZykt(CommTimerExtZykt timer) {
        this.mode = timer.mode;
        this.tmp = timer.tmp;
     }

    public String getModeName(Context context) {
        return context.getString(getStringIdByMode(mode));
    }

    public String getTempStr(Context context) {
        return new StringBuffer(String.valueOf(MyUtils.getDisplayTemp(context, tmp))).append(MyUtils.getTempUintString(context)).toString();
    }

	public static int getStringIdByMode(byte mode){
		// The default covers mode 0 and any unlisted value, so it shares the water-hot label with
		// mode 3.
		int id = R.string.thermost_btn_water_hot;
		switch (mode) {
		case 1:
			id = R.string.thermost_panel_cold;
			break;
		case 2:
			id = R.string.thermost_btn_fan_hot;
			break;
		case 3:
			id = R.string.thermost_btn_water_hot;
			break;
		case 4:
			id = R.string.thermost_btn_hot;
			break;		
		
		}
		return id;
	}
}
