/*
 * Closes any swiped-open row of the device list, then asks the list activity to open the password
 * change screen for the device captured when the listener was built.
 */
package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.clib.DevInfo;

class ChangePwdClickListener implements View.OnClickListener
{
	final WujiaListActivity.ChildViewHolder holder;
	final DevInfo devInfo;
	
	ChangePwdClickListener(WujiaListActivity.ChildViewHolder holder,
			final DevInfo devInfo){
		this.holder = holder;
		this.devInfo = devInfo;
	}
	
	@Override
	public void onClick(View arg0) {
		holder.activity.list_air_plug.cancelSwipe();
		holder.activity.changePwdActivity(devInfo);	
	}
}
