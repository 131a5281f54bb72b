/*
 * Although registered as a plain click listener, forwards to onLongClickAPlug for the bound device
 * unless a jump to a control board is under way.
 */
package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.view.AlertToast;

class LongClickListener implements View.OnClickListener{
	final WujiaListActivity.ChildViewHolder holder;
	final DevInfo dev;
	
	LongClickListener(WujiaListActivity.ChildViewHolder holder,
			final DevInfo dev){
		this.holder = holder;
		this.dev = dev;
	}
	public void onClick(View v) {
		if (!holder.activity.isJumpingToControlBoard) {
			// Only upgrade status 3 or above blocks here, so statuses 1 and 2 still reach
			// onLongClickAPlug, unlike a row tap.
			if (dev.upInfo != null && dev.upInfo.getCurrentStatus() >= 3) {
				AlertToast.showAlert(holder.activity.getBaseContext(), holder.activity.getString(R.string.v3_is_upgrating));
			} else {
				holder.activity.onLongClickAPlug(dev);
			}
		}
	}
}
