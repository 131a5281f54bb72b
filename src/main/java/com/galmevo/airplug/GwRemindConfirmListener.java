package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.view.CustomSlidDialog;

/**
 * Dismisses the reminder dialog, stores the new-device alert setting as true and sets the static
 * isGWReminded flag, which all instances of the activity share.
 */
class GwRemindConfirmListener implements View.OnClickListener{
	final WujiaListActivity activity;
	final CustomSlidDialog remind;
	
	GwRemindConfirmListener(WujiaListActivity activity,
			CustomSlidDialog remind){
		this.activity = activity;
		this.remind = remind;
	}
	
	public void onClick(View v)
	{
		remind.dismiss();
		activity.ConfigUtils.setGwNewDevAlert(true); 
		WujiaListActivity.isGWReminded=true;
	}
}
