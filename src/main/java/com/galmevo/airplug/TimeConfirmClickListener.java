/*
 * Applies the period dialog on confirm: it reads the wheels directly as hours into the activity
 * and updates the start and end labels.
 */
package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.view.CustomSlidDialog;

class TimeConfirmClickListener implements View.OnClickListener{
	
	final AirPlugSmartThermostatActivity activity;
	final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach;
	
	TimeConfirmClickListener(AirPlugSmartThermostatActivity activity, CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach) {
		this.activity=activity;
		this.wheelDialogAttach = wheelDialogAttach;
	}

	@Override
	public void onClick(View v) {
		activity.startTime = wheelDialogAttach.wheel1.getCurrentItems();
		activity.endTime = wheelDialogAttach.wheel2.getCurrentItems();
		activity.startTimeTv.setText(activity.startTime+":00");
		
		if(activity.startTime>=activity.endTime){// the period ends on the next day
			// An end not after the start, such as 22 to 6 or 9 to 9, gets the next-day label
			// before the hour.
			activity.endTimeTv.setText("-"+activity.getString(R.string.intell_temp_nextday)+activity.endTime+":00");
		}else{
			activity.endTimeTv.setText("-"+activity.endTime+":00");
		}
	}
}
