package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.view.CustomSlidDialog;

/**
 * Upgrades every online device in the list that has upgrade info and reports an upgrade as ready.
 */
class PhoneSlaveListActivity$18 implements View.OnClickListener {
    final PhoneSlaveListActivity activity;
    final CustomSlidDialog clDialog;
	PhoneSlaveListActivity$18(PhoneSlaveListActivity activity, CustomSlidDialog clDialog){
		this.activity = activity;
		this.clDialog = clDialog;
	}
	@Override
	public void onClick(View v) {
		clDialog.dismiss();
		for(int i=0;i<activity.devs.length;i++){
			DevInfo dev=activity.devs[i];
			// Null entries and devices with no upgrade info are skipped, as are offline or
			// not-ready devices.
			if(dev==null||dev.upInfo==null)
				continue;
			if(!dev.is_online||!dev.isUpgradeRead())
				continue;
			dev.upInfo.setDownLoadCallbackHandler(PhoneSlaveListActivity.showUpgradeHandler);
			dev.upInfo.download();
		}
	}
}
