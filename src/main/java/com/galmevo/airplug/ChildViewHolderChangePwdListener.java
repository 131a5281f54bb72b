/*
 * Click handler for one device row: it closes any open swipe on the device list, then asks the
 * owning activity to open password change for that device.
 */
package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.clib.DevInfo;

class ChildViewHolderChangePwdListener implements View.OnClickListener {
	final PhoneSlaveListActivity.ChildViewHolder holder;
	final DevInfo devInfo;

	ChildViewHolderChangePwdListener(PhoneSlaveListActivity.ChildViewHolder holder, DevInfo devInfo) {
		this.holder	= holder;
		this.devInfo= devInfo;
	}

	@Override
	public void onClick(View v) {
		holder.activity.exList_Eqlist.cancelSwipe();

		holder.activity.changePwdActivity(devInfo);
	}
}
