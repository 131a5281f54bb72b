/*
 * Delayed final step of a successful match. It marks the match done so later step events are
 * ignored, frees its queued-step slot and shows a success toast. It then opens orientation
 * adjustment when the device supports it and closes the activity.
 */
package com.galmevo.rf.freedompaster;

import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;

class CloudMatchSuccessRunnable implements Runnable {
	final FDPMatchEncodeActivity activity;
	CloudMatchSuccessRunnable(FDPMatchEncodeActivity act) {
		activity = act;
	}

	@Override
	public void run() {
		Log.Activity.d("云匹配成功.....");
		activity.isMatchSucc = true;
		--activity.count;
		AlertToast.showAlert(activity, activity.getString(R.string.match_success_title));
		if (activity.isSupportOrient()) {
			UIHelper.showRFWukongOrientAdjustActivity(activity, activity.mDevHandle);
		}
		activity.finish();
	}
	
}
