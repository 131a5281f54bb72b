/*
 * Shows the device-offline toast on any click; it holds no device, so every row it serves behaves
 * the same.
 */
package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.view.AlertToast;

class OfflineAlertListener implements View.OnClickListener{
	final WujiaListActivity.ChildViewHolder holder;
	
	OfflineAlertListener(WujiaListActivity.ChildViewHolder holder){
		this.holder = holder;
	}
	
	public void onClick(View v)
	{
		AlertToast.showAlert(holder.activity,holder.activity.getString(R.string.sys_dev_offline));
	}
}
