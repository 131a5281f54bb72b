/*
 * Closes any swiped-open row of the device list, then asks the list activity to start an upgrade
 * for the device captured at construction.
 */
package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.clib.DevInfo;

class DevUpgradeClickListener implements View.OnClickListener{
	final WujiaListActivity.ChildViewHolder holder;
	final DevInfo devInfo;
	
	DevUpgradeClickListener(WujiaListActivity.ChildViewHolder holder,
			final DevInfo devInfo){
		this.holder = holder;
		this.devInfo = devInfo;
	}
	
	public void onClick(View v)
	{
		holder.activity.list_air_plug.cancelSwipe();
		holder.activity.devUpgrade(devInfo);
	}
}
