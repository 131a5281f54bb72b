package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.clib.DevInfo;

/**
 * Row menu button; it opens the same options as a long press on the device.
 */
class PhoneSlaveListActivity$ChildViewHolder$2 implements View.OnClickListener{
	final PhoneSlaveListActivity.ChildViewHolder holder;
	final DevInfo dev;
	PhoneSlaveListActivity$ChildViewHolder$2(PhoneSlaveListActivity.ChildViewHolder holder, DevInfo dev){
		this.holder=holder;
		this.dev=dev;
	}

	@Override
	public void onClick(View v) {
		holder.activity.onLongClickDev(dev);
	}
}
