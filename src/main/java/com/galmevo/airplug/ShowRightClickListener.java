/*
 * Reveals the right-hand swipe area of the device list on any click, reached through the adapter's
 * activity.
 */
package com.galmevo.airplug;

import android.view.View;

class ShowRightClickListener implements View.OnClickListener{
	final WujiaListActivity.ExpandAdapter adapter;
	
	ShowRightClickListener(WujiaListActivity.ExpandAdapter adapter){
		this.adapter = adapter;
	}
	
	public void onClick(View v) {
		adapter.activity.list_air_plug.showRight();
	}
}
