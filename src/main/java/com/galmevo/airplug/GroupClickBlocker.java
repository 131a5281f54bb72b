/*
 * Consumes every group header click by returning true, so tapping a header never expands or
 * collapses its group.
 */
package com.galmevo.airplug;

import android.view.View;
import android.widget.ExpandableListView;

class GroupClickBlocker implements ExpandableListView.OnGroupClickListener{

	final WujiaListActivity activity;
	
	GroupClickBlocker(WujiaListActivity activity){
		this.activity = activity;
	}
	
	@Override
	public boolean onGroupClick(ExpandableListView arg0, View arg1, int arg2,
			long arg3) {
		return true;
	}
}
