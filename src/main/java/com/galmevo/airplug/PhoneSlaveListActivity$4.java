package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;

class PhoneSlaveListActivity$4 implements View.OnClickListener {
	final PhoneSlaveListActivity activity;
	final CustomSlidDialog dialog;
	final DevInfo dev_air_plug;
	PhoneSlaveListActivity$4(PhoneSlaveListActivity activity, CustomSlidDialog dialog, DevInfo dev_air_plug){
		this.activity = activity;
		this.dialog = dialog;
		this.dev_air_plug = dev_air_plug;
	}

    /**
     * An empty password is rejected and the dialog stays open for another try.
     */
    @Override
    public void onClick(View v) {
        String pwd = dialog.getTypeString();
        if (pwd != null && pwd.length() > 0) {
        	// The final argument 1 is passed as given with the new password.
        	CLib.ClUserModifyLogin(dev_air_plug.handle, pwd, 1);
        	dialog.dismiss();
        } else
        	AlertToast.showAlert(activity, activity.getString(R.string.v3_list_input_pwd));
    }
}
