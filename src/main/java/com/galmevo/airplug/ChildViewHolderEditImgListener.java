/*
 * Click handler that closes any open swipe on the device list and hands the row's device to the
 * activity's image-editing action.
 */
package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.clib.DevInfo;

class ChildViewHolderEditImgListener implements View.OnClickListener {

	final PhoneSlaveListActivity.ChildViewHolder 	holder;
	final DevInfo 			devInfo;

	ChildViewHolderEditImgListener(PhoneSlaveListActivity.ChildViewHolder childViewHolder, DevInfo devInfo) {
		this.holder		= childViewHolder;
		this.devInfo	= devInfo;
	}

	@Override
	public void onClick(View v) {
		holder.activity.exList_Eqlist.cancelSwipe();
		holder.activity.onClickEditImg(devInfo);
	}
}
