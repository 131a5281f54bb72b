/*
 * Click handler for a device row that looks up the device in the activity's childData by its
 * stored group and child position, then passes it to the activity's device-click action.
 */
package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.clib.DevInfo;

class ExpandAdapterClickListener implements View.OnClickListener {

	final PhoneSlaveListActivity.ExpandAdapter adapter;
	final int groupPosition;
	final int childPosition;

	ExpandAdapterClickListener(PhoneSlaveListActivity.ExpandAdapter adapter, int groupPosition, int childPosition) {
		this.adapter = adapter;
		this.groupPosition = groupPosition;
		this.childPosition = childPosition;
	}

	@Override
	public void onClick(View v) {
		// The positions are fixed at construction, but childData is read at click time.
		DevInfo devInfo = adapter.activity.childData
				.get(
						groupPosition)
				.get(childPosition);
		adapter.activity.onClickDev(devInfo);
	}
}
