package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.view.AlertToast;

/**
 * Click handler for the add-device control; it opens the add flow only while the activity reports
 * the network as usable, otherwise it shows a network error.
 */
class PhoneSlaveListActivity$1 implements View.OnClickListener {
	final PhoneSlaveListActivity activity;
	PhoneSlaveListActivity$1(PhoneSlaveListActivity activity){
		this.activity = activity;
	}
    public void onClick(View v) {
        if(activity.is_net_ok){
            activity.addDev();
        }
        else{
        	AlertToast.showAlert(activity, activity.getString(R.string.sys_net_err));
        }
    }
}
