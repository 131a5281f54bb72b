/*
 * Closes any swiped-open row, then calls onClickEditImg for the bound device, the same handler a
 * row tap reaches for an online slave when isWujia() is true.
 */
package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.clib.DevInfo;

class EditImgClickListener implements View.OnClickListener {
	final WujiaListActivity.ChildViewHolder holder;
	final DevInfo devInfo;
	
	EditImgClickListener(WujiaListActivity.ChildViewHolder holder,
			final DevInfo devInfo){
		this.holder = holder;
		this.devInfo = devInfo;
	}
	
	public void onClick(View v)
	{
		holder.activity.list_air_plug.cancelSwipe();
		holder.activity.onClickEditImg(devInfo);			
	}
}
