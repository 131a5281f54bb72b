/*
 * Handler that looks up a device in the activity's childData by stored group and child position
 * and, unless the entry is null or has sub type 4096, passes it to the activity's long-click
 * action.
 */
package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.clib.DevInfo;

class ExpandAdapterLongClickListener implements View.OnClickListener {

	final PhoneSlaveListActivity.ExpandAdapter adapter;
	final int groupPosition;
	final int childPosition;

	ExpandAdapterLongClickListener(PhoneSlaveListActivity.ExpandAdapter adapter, int groupPosition, int childPosition) {
		this.adapter = adapter;
		this.groupPosition = groupPosition;
		this.childPosition = childPosition;
	}

	@Override
	public void onClick(View v) {
		DevInfo devInfo = adapter.activity.childData
				.get(groupPosition)
				.get(childPosition);
		// sub type 4096 gets no long-click handling
		if (devInfo != null && devInfo.sub_type != 4096) {
			adapter.activity.onLongClickDev(devInfo);
		}
	}
}
