/*
 * Opens the smart config page through UIHelper, passing the activity and the activity's handle
 * field as read at click time.
 */
package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.common.UIHelper;

class SmartConfigClickListener implements View.OnClickListener{
	final WujiaListActivity.ExpandAdapter adapter;
	
	SmartConfigClickListener(WujiaListActivity.ExpandAdapter adapter){
		this.adapter = adapter;
	}
	
	public void onClick(View v) {
		UIHelper.showSmartConfigPage(adapter.activity, adapter.activity.handle);
	}
}
