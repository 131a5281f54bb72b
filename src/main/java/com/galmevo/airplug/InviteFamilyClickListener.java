/*
 * Closes any swiped-open row and opens ScanInviteFamilyActivity for the device captured at
 * construction.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.view.View;

import com.ixnezo.clib.DevInfo;

class InviteFamilyClickListener implements View.OnClickListener{
	final WujiaListActivity.ChildViewHolder holder;
	final DevInfo devInfo;
	
	InviteFamilyClickListener(WujiaListActivity.ChildViewHolder holder,
			final DevInfo devInfo){
		this.holder = holder;
		this.devInfo = devInfo;
	}
	
	public void onClick(View v)
	{
		holder.activity.list_air_plug.cancelSwipe();
		Intent intent = new Intent(holder.activity, ScanInviteFamilyActivity.class);
		// The next screen learns the device only through its integer handle under the "handle"
		// extra.
		intent.putExtra("handle", devInfo.handle);
		holder.activity.startActivity(intent);
	}
}
