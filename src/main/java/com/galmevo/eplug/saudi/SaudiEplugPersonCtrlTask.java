/*
 * Runnable posted by the control activity 600 ms after a person-detection tap; if OEM info exists,
 * it counts one pending command and sends the activity's current personState through CLib.
 */
package com.galmevo.eplug.saudi;

import com.ixnezo.clib.CLib;
import com.ixnezo.utils.Log;

class SaudiEplugPersonCtrlTask implements Runnable {

	final SaudiEplugControlActivity activity;

	SaudiEplugPersonCtrlTask(SaudiEplugControlActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.eplugOem != null) {
			Log.Activity.d("--发送人体感应命令： " + activity.personState);
			activity.clickBtnNum++;
			CLib.ClEoSetPersonDetectEnable(activity.handle, activity.personState);
		}
	}

}
