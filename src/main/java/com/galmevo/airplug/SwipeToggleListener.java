/*
 * Toggles the device list's swipe: a click closes an open swipe, or reveals the right side when
 * none is open.
 */
package com.galmevo.airplug;

import android.view.View;

class SwipeToggleListener implements View.OnClickListener{

	final WujiaListActivity.ChildViewHolder holder;
	
	SwipeToggleListener(WujiaListActivity.ChildViewHolder holder){
		this.holder = holder;
	}
	
	public void onClick(View v) {
		if (holder.activity.list_air_plug.isSwiped() == true) {
			holder.activity.list_air_plug.cancelSwipe();
		} else {
			holder.activity.list_air_plug.showRight();
		}
	}
}
