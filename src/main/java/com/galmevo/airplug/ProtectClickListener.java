/*
 * Closes any swiped-open row, then passes the bound device and the protect value to
 * setListInfoProtect; the value is fixed at construction, so each instance always sends the same
 * one.
 */
package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.clib.DevInfo;

class ProtectClickListener implements View.OnClickListener{

	final WujiaListActivity.ChildViewHolder holder;
	final DevInfo devInfo;
	final boolean protect;
	
	ProtectClickListener(WujiaListActivity.ChildViewHolder holder,
			final DevInfo devInfo, final boolean protect){
		this.holder = holder;
		this.devInfo = devInfo;
		this.protect = protect;
	}
	
	public void onClick(View v)
	{
		holder.activity.list_air_plug.cancelSwipe();
		holder.activity.setListInfoProtect(devInfo, protect);
	}
}
