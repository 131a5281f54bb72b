/*
 * Click handler that closes the open swipe on the device list, then asks the activity to start
 * renaming the row's device.
 */
package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.clib.DevInfo;

class ChildViewHolderModNameListener implements View.OnClickListener {
	final PhoneSlaveListActivity.ChildViewHolder holder;
	final DevInfo devInfo;

	ChildViewHolderModNameListener(PhoneSlaveListActivity.ChildViewHolder holder, DevInfo devInfo) {
		this.holder	= holder;
		this.devInfo= devInfo;
	}

	@Override
	public void onClick(View v) {
		holder.activity.exList_Eqlist.cancelSwipe();

		holder.activity.modName(devInfo);
	}
}
