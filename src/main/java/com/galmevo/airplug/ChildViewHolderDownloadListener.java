/*
 * Click handler that closes the row's swipe and starts a download of the device's upgrade data,
 * with download callbacks going to the activity's shared static upgrade handler.
 */
package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.clib.DevInfo;

class ChildViewHolderDownloadListener implements View.OnClickListener {
	final PhoneSlaveListActivity.ChildViewHolder holder;
	final DevInfo devInfo;

	ChildViewHolderDownloadListener(PhoneSlaveListActivity.ChildViewHolder holder, DevInfo devInfo) {
		this.holder	= holder;
		this.devInfo= devInfo;
	}

	@Override
	public void onClick(View v) {
		holder.activity.exList_Eqlist.cancelSwipe();

		// The handler is set before download() starts, so callbacks from this download have
		// somewhere to go.
		devInfo.upInfo.setDownLoadCallbackHandler(PhoneSlaveListActivity.showUpgradeHandler);
		devInfo.upInfo.download();
	}
}
