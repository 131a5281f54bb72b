/*
 * On every global layout pass, hands the activity's content layout to the SystemInfo singleton so
 * it records window size information.
 */
package com.galmevo.airplug;

import android.view.ViewTreeObserver;

import com.ixnezo.utils.SystemInfo;

class ContentLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final WujiaListActivity activity;

	ContentLayoutListener(WujiaListActivity activity) {
		this.activity = activity;
	}
	
	public void onGlobalLayout() {
		SystemInfo.getInstance().initWindowSizeInfo(activity.Layout_content);
	}
}
