/*
 * Delayed step that shows the cloud-matching view, then frees one slot in the activity's
 * queued-step count.
 */
package com.galmevo.rf.freedompaster;

import com.ixnezo.utils.Log;

class CloudMatchRunnable implements Runnable {
	final FDPMatchEncodeActivity activity;

	CloudMatchRunnable(FDPMatchEncodeActivity act) {
		activity = act;
	}

	@Override
	public void run() {
		activity.gotoCloudMatch();
		--activity.count;
		Log.Activity.d("开始进入云匹配操作.....");
	}
	
}
