package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.common.UIHelper;
import com.ixnezo.view.CustomSlidDialog;

/**
 * Closes the slide dialog and then shows the upgrade guide.
 */
class PhoneSlaveListActivity$19 implements View.OnClickListener {
    final PhoneSlaveListActivity activity;
    final CustomSlidDialog clDialog;
	PhoneSlaveListActivity$19(PhoneSlaveListActivity activity, CustomSlidDialog clDialog){
		this.activity = activity;
		this.clDialog = clDialog;
	}
    public void onClick(View v) {
    	clDialog.dismiss();
    	UIHelper.showUpgradeGuideDialog(activity);
    }
}
