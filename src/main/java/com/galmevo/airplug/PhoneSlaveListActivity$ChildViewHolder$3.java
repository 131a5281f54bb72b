package com.galmevo.airplug;

import android.view.View;

/**
 * Toggles the swipe: it closes an open swipe, or reveals the right-hand actions otherwise.
 */
class PhoneSlaveListActivity$ChildViewHolder$3 implements View.OnClickListener {
	final PhoneSlaveListActivity.ChildViewHolder holder;
	PhoneSlaveListActivity$ChildViewHolder$3(PhoneSlaveListActivity.ChildViewHolder holder){
		this.holder=holder;
	}

	public void onClick(View v) {
		if(holder.activity.exList_Eqlist.isSwiped())
			holder.activity.exList_Eqlist.cancelSwipe();
		else
			holder.activity.exList_Eqlist.showRight();
	}
}
