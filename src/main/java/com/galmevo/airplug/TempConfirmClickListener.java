/*
 * Applies the temperature dialog on confirm: it reads both wheels as index + 16 into the
 * activity's range and updates the activity's labels.
 */
package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.CustomSlidDialog;

class TempConfirmClickListener implements View.OnClickListener{
	
	final AirPlugSmartThermostatActivity activity;
	final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach;
	
	TempConfirmClickListener(AirPlugSmartThermostatActivity activity, CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach) {
		this.activity=activity;
		this.wheelDialogAttach = wheelDialogAttach;
	}

	@Override
	public void onClick(View v) {
		activity.minTemp = wheelDialogAttach.wheel1.getCurrentItems()+16;
		activity.maxTemp = wheelDialogAttach.wheel2.getCurrentItems()+16;
		// Mirrors the activity's own layout. Equal values such as 25 and 25 show once with the
		// unit; otherwise the minimum appears, then a dash before the maximum and the unit.
		if(activity.minTemp==activity.maxTemp){
			activity.minTempTv.setText("");
			activity.maxTempTv.setText(MyUtils.getDisplayTemp(activity.getApplicationContext(), activity.maxTemp)+MyUtils.getTempUintString(activity.getApplicationContext()));
		}else{
			activity.minTempTv.setText(""+MyUtils.getDisplayTemp(activity.getApplicationContext(), activity.minTemp));
			activity.maxTempTv.setText("-"+MyUtils.getDisplayTemp(activity.getApplicationContext(), activity.maxTemp)+MyUtils.getTempUintString(activity.getApplicationContext()));
		}
	}
}
