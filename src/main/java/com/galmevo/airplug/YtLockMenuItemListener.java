/*
 * Handles a more-menu item by starting YtLockDirectActivity, whatever item string was chosen.
 */
package com.galmevo.airplug;

import android.content.Intent;

import com.ixnezo.view.MoreMenu;
import com.galmevo.rf.lock.youtai.YtLockDirectActivity;

class YtLockMenuItemListener implements MoreMenu.OnClickItem{
	
	final WujiaListActivity activity;
	
	YtLockMenuItemListener(WujiaListActivity activity){
		this.activity = activity;
	}
	
	public void onClick(String item) {
		activity.startActivity( new Intent(activity, YtLockDirectActivity.class));
	}
}
