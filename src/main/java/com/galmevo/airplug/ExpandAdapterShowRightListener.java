/*
 * Click handler that asks the activity's device list view to reveal its right-side panel.
 */
package com.galmevo.airplug;

import android.view.View;

class ExpandAdapterShowRightListener implements View.OnClickListener {
	final PhoneSlaveListActivity.ExpandAdapter adapter;

	ExpandAdapterShowRightListener(PhoneSlaveListActivity.ExpandAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		adapter.activity.exList_Eqlist.showRight();
	}
}
