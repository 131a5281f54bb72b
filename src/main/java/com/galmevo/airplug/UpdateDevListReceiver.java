/*
 * Rebuilds the activity's device list when a broadcast with the update-dev-list action arrives,
 * and ignores any other action it receives.
 */
package com.galmevo.airplug;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class UpdateDevListReceiver extends BroadcastReceiver{
	final WujiaListActivity activity;	
	UpdateDevListReceiver(WujiaListActivity activity){this.activity = activity;}
	public void onReceive(Context context, Intent intent)
	{
		if( "broadcast_intent_action_update_dev_list".equals(intent.getAction()))
		{
			activity.showAllDevs();
		}		
	}
}
