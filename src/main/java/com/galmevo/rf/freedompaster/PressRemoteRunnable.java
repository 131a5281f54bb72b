/*
 * Delayed step that clears the status text and shows the press-the-remote animation; unlike the
 * other steps it never changes the queued-step count.
 */
package com.galmevo.rf.freedompaster;

import com.ixnezo.utils.Log;

class PressRemoteRunnable implements Runnable {
	final FDPMatchEncodeActivity activity;
	PressRemoteRunnable(FDPMatchEncodeActivity act) {
		activity = act;
	}

	@Override
	public void run() {
		activity.mTvMatchStatus.setText("");
		activity.gotoPressRemoteCtrl();
		Log.Activity.d("开始进入遥控器操作.....");
	}
	
}
