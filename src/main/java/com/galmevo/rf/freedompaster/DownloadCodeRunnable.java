/*
 * Delayed step that shows the download-code view, then frees one slot in the activity's
 * queued-step count.
 */
package com.galmevo.rf.freedompaster;

import com.ixnezo.utils.Log;

class DownloadCodeRunnable implements Runnable {
	final FDPMatchEncodeActivity activity;
	DownloadCodeRunnable(FDPMatchEncodeActivity act) {
		activity = act;
	}

	@Override
	public void run() {
		activity.startDownloadCode();
		--activity.count;
		Log.Activity.d("开始从服务器下载编码.....");
	}
	
}
