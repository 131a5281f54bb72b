/*
 * Toggles a device's loss flag through its type object: a current flag of 0 becomes true, and any
 * other value becomes false.
 */
package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;

class LossFlagClickListener implements View.OnClickListener{
	final WujiaListActivity.ChildViewHolder holder;
	final DevInfo devInfo;
	
	LossFlagClickListener(WujiaListActivity.ChildViewHolder holder,
			final DevInfo devInfo){
		this.holder = holder;
		this.devInfo = devInfo;
	}
	
	public void onClick(View v) {
		WuDev d = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
		// Unknown device types return before the swipe is cancelled, so the row stays open.
		if (d == null)
			return;
		holder.activity.list_air_plug.cancelSwipe();
		int f = d.getLossFlag(devInfo);
		d.setLossFlag(devInfo, f == 0);
	}
}
