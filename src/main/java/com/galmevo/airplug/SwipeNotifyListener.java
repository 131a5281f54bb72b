/*
 * Refreshes the device list on the first swipe callback only.
 */
package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.view.SwipeListView;

class SwipeNotifyListener implements SwipeListView.SwipeListner{

	final WujiaListActivity activity;
	
	SwipeNotifyListener(WujiaListActivity activity){
		this.activity = activity;
	}

	public void onSwipeListner(View v, int cur_pos, int switch_on) 
	{
		// Once isNotified is true, later swipes cause no refresh for as long as the flag stays
		// set.
		if(!activity.airplug_adapter.isNotified)
		{
			activity.airplug_adapter.isNotified = true;
			activity.airplug_adapter.notifyDataSetChanged();			
		}
	}
}
