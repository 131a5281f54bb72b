package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.view.AlertToast;

/**
 * Row tap. It is ignored while a row is swiped open and blocked while the device is upgrading.
 */
class PhoneSlaveListActivity$ChildViewHolder$1 implements View.OnClickListener{
	final PhoneSlaveListActivity.ChildViewHolder holder;
	final DevInfo dev;
	PhoneSlaveListActivity$ChildViewHolder$1(PhoneSlaveListActivity.ChildViewHolder holder, DevInfo dev){
		this.holder=holder;
		this.dev = dev;
	}

	@Override
	public void onClick(View v) {
		if(holder.activity.exList_Eqlist.isSwiped()){
			return;
		}
		if(dev.upInfo != null){
			// A status of 1 or more counts as an upgrade in progress, and then the device is not
			// opened.
			if(dev.upInfo.getCurrentStatus()>=1){
				AlertToast.showAlert(holder.activity.getBaseContext(), holder.activity.getString(R.string.v3_is_upgrating));
				return;
			}
		}
		holder.activity.onClickDev(dev);
	}
}
