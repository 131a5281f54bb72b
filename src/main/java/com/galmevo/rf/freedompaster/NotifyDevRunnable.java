/*
 * Delayed step that shows the notify-device view, then frees one slot in the activity's
 * queued-step count.
 */
package com.galmevo.rf.freedompaster;

import com.ixnezo.utils.Log;

class NotifyDevRunnable implements Runnable {
	final FDPMatchEncodeActivity activity;

	NotifyDevRunnable(FDPMatchEncodeActivity act) {
		activity = act;
	}

	@Override
	public void run() {
		activity.startNotifyDev();
		--activity.count;
		Log.Activity.d("开始通知设备学习编码成功.....");
	}
	
}
