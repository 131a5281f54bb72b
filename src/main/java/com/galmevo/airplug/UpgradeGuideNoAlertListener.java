/*
 * Like UpgradeGuideListener, but first stores the update alert as false and only then opens the
 * upgrade guide dialog.
 */
package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.common.UIHelper;

class UpgradeGuideNoAlertListener implements View.OnClickListener{
	final WujiaListActivity activity;
	
	UpgradeGuideNoAlertListener(WujiaListActivity activity){
		this.activity = activity;
	}
	
	public void onClick(View v)
	{
		activity.upgradeDialog.dismiss();
		activity.ConfigUtils.setUpdateAlert(false);
		UIHelper.showUpgradeGuideDialog(activity);
	}
}
