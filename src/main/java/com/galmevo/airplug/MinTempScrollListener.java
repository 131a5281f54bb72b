/*
 * Keeps the temperature dialog's range ordered when the minimum wheel stops. It stores the new
 * minimum as index + 16, and if the maximum is now below it, moves the maximum wheel one step
 * above. At the top minimum, 30, it moves the maximum wheel to index 14, which is 30.
 */
package com.galmevo.airplug;

import com.ixnezo.utils.wheel.OnWheelScrollListener;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.CustomSlidDialog;

class MinTempScrollListener implements OnWheelScrollListener{
	
	final AirPlugSmartThermostatActivity activity;
	final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach;
	
	MinTempScrollListener(AirPlugSmartThermostatActivity activity, CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach) {
		this.activity=activity;
		this.wheelDialogAttach = wheelDialogAttach;
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {
		
	}
	
	@Override
	public void onScrollingFinished(WheelView wheel) {
		activity.minTemp = wheelDialogAttach.wheel1.getCurrentItems()+16;
		if(activity.minTemp<30){
			if(activity.maxTemp<activity.minTemp){
				wheelDialogAttach.wheel2.setCurrentItem(wheel.getCurrentItems()+1);
			}
		}else{
			wheelDialogAttach.wheel2.setCurrentItem(14,true);
		}
	}
}
