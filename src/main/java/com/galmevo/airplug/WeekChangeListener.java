/*
 * Copies each week selection from the week view into the activity's week field, which saving later
 * writes to the device, and logs it.
 */
package com.galmevo.airplug;

import com.ixnezo.utils.Log;
import com.ixnezo.view.WeekSelectView;

class WeekChangeListener implements WeekSelectView.WeekSetChangeListener{
	
	final AirPlugSmartThermostatActivity activity;
	
	WeekChangeListener(AirPlugSmartThermostatActivity activity) {
		this.activity=activity;
	}

	@Override
	public void weekChangeLister(WeekSelectView view, int curWeek) {
		activity.week = curWeek;
		Log.Activity.e("week="+ curWeek);
	}
}
