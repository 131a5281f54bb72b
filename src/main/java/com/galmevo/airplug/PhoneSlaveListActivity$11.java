package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;

class PhoneSlaveListActivity$11 implements View.OnClickListener {
	final PhoneSlaveListActivity activity;
	final CustomSlidDialog dialog;
	final DevInfo dev_air_plug;
	PhoneSlaveListActivity$11(PhoneSlaveListActivity activity, CustomSlidDialog dialog, DevInfo dev_air_plug){
		this.activity = activity;
		this.dialog = dialog;
		this.dev_air_plug = dev_air_plug;
	}

    /**
     * Rejects an empty name and keeps the dialog open.
     */
    @Override
    public void onClick(View v) {
        String name = dialog.getTypeString();
        if (name != null && name.length() > 0) {
        	// Devices with sub_type 152 and ext_type 1 are renamed through the remote-control
        	// call, and all others through the nickname call.
        	if(dev_air_plug.sub_type == 152 && dev_air_plug.ext_type == 1 ){
        		CLib.ClRcChangeName(dev_air_plug.handle, name);
        	}else
        		CLib.ClUserModifyNickname(dev_air_plug.handle, name);
        	dialog.dismiss();
        } else
            AlertToast.showAlert(activity, activity.getString(R.string.slave_input_name));
    }
}
