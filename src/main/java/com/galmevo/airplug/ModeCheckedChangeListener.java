/*
 * Restyles the mode switch when its checked state changes. Checked, which the activity treats as
 * heating, aligns the text left in the red font color; unchecked, meaning cooling, aligns it right
 * in blue.
 */
package com.galmevo.airplug;

import android.view.Gravity;
import android.widget.CompoundButton;

class ModeCheckedChangeListener implements CompoundButton.OnCheckedChangeListener{
	
	final AirPlugSmartThermostatActivity activity;
	
	ModeCheckedChangeListener(AirPlugSmartThermostatActivity activity) {
		this.activity=activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			activity.modeSwich.setGravity(Gravity.CENTER_VERTICAL| Gravity.LEFT);
			activity.modeSwich.setTextColor(activity.getResources().getColor(R.color.red_font_color));
		}else{
			activity.modeSwich.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			activity.modeSwich.setTextColor(activity.getResources().getColor(R.color.blue_font_color));
		}
	}
}
