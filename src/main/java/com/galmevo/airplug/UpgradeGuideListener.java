/*
 * Dismisses the upgrade dialog and opens the upgrade guide, leaving the update-alert setting
 * unchanged.
 */
package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.common.UIHelper;

class UpgradeGuideListener implements View.OnClickListener{
	final WujiaListActivity activity;
	
	UpgradeGuideListener(WujiaListActivity activity){
		this.activity = activity;
	}
	
	public void onClick(View v)
	{
		activity.upgradeDialog.dismiss();
		UIHelper.showUpgradeGuideDialog(activity);
	}
}
