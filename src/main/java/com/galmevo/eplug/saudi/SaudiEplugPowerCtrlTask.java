/*
 * Debounced task posted on power taps; when OEM info exists, it increments the pending-command
 * count, then sends the activity's current powerState through CLib.
 */
package com.galmevo.eplug.saudi;

import com.ixnezo.clib.CLib;
import com.ixnezo.utils.Log;

class SaudiEplugPowerCtrlTask implements Runnable {
	
	final SaudiEplugControlActivity activity;
	SaudiEplugPowerCtrlTask(SaudiEplugControlActivity activity){
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		if(activity.eplugOem != null){
			Log.Activity.d("--发送开关机命令： " + activity.powerState);
			activity.clickBtnNum ++;
			CLib.ClEoSetOnoff(activity.handle, activity.powerState);
		}
		
		
	}

}
