/*
 * Keeps the temperature dialog's range ordered when the maximum wheel stops. It stores the new
 * maximum as index + 16, and if the minimum now exceeds it, moves the minimum wheel one step
 * below. At the lowest maximum, 16, it moves the minimum wheel to index 0.
 */
package com.galmevo.airplug;

import com.ixnezo.utils.wheel.OnWheelScrollListener;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.CustomSlidDialog;

class MaxTempScrollListener implements OnWheelScrollListener{
	
	final AirPlugSmartThermostatActivity activity;
	final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach;
	
	MaxTempScrollListener(AirPlugSmartThermostatActivity activity, CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach) {
		this.activity=activity;
		this.wheelDialogAttach = wheelDialogAttach;
	}
	@Override
	public void onScrollingStarted(WheelView wheel) {
		
	}
	@Override
	public void onScrollingFinished(WheelView wheel) {
		activity.maxTemp = wheelDialogAttach.wheel2.getCurrentItems()+16;
		if(activity.maxTemp>16){
			if(activity.minTemp>activity.maxTemp){
				wheelDialogAttach.wheel1.setCurrentItem(wheel.getCurrentItems()-1,true);
			}
		}else{
			wheelDialogAttach.wheel1.setCurrentItem(0);
		}
	}
}
