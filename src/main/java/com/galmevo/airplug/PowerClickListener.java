/*
 * Asks the list activity to change the bound device's power through setListInfoPower.
 */
package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.devtype.ShareData;

class PowerClickListener implements View.OnClickListener{
	final WujiaListActivity.ChildViewHolder holder;
	final DevInfo devInfo;
	
	PowerClickListener(WujiaListActivity.ChildViewHolder holder,
			final DevInfo devInfo){
		this.holder = holder;
		this.devInfo = devInfo;
	}
	
	public void onClick(View v) {
		// Devices whose type the callback does not recognise are ignored, leaving any swiped row
		// open.
		if (ShareData.getDevTypeCallback()
				.getDevTypeClass(devInfo) == null)
			return;
		
		holder.activity.list_air_plug.cancelSwipe();
		holder.activity.setListInfoPower(devInfo);
	}
}
