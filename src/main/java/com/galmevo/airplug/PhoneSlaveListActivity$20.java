package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.common.UIHelper;
import com.ixnezo.view.CustomSlidDialog;

/**
 * Turns off the update alert setting before showing the upgrade guide, so the alert is not raised
 * again.
 */
class PhoneSlaveListActivity$20 implements View.OnClickListener {
    final PhoneSlaveListActivity activity;
    final CustomSlidDialog clDialog;
	PhoneSlaveListActivity$20(PhoneSlaveListActivity activity, CustomSlidDialog clDialog){
		this.activity = activity;
		this.clDialog = clDialog;
	}
	@Override
	public void onClick(View view) {
		clDialog.dismiss();
		activity.ConfigUtils.setUpdateAlert(false);
		UIHelper.showUpgradeGuideDialog(activity);
	}
}
