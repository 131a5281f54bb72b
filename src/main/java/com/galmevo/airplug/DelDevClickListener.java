/*
 * Closes any swiped-open row of the device list, then asks the list activity to delete the device
 * captured when the listener was built.
 */
package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.clib.DevInfo;

class DelDevClickListener implements View.OnClickListener{
	final WujiaListActivity.ChildViewHolder holder;
	final DevInfo devInfo;
	
	DelDevClickListener(WujiaListActivity.ChildViewHolder holder,
			final DevInfo devInfo){
		this.holder = holder;
		this.devInfo = devInfo;
	}
	
	public void onClick(View v)
	{
		holder.activity.list_air_plug.cancelSwipe();
		holder.activity.delDev(devInfo);
	}
}
