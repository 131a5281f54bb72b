/*
 * The base activity for RF light pages. onCreate only reads the extras. Subclasses must call
 * initDevInfo before using devInfo, lampInfo or fileSavePathName, and must stop if it returns
 * false, because the page has already been asked to finish.
 */
package com.galmevo.rf.light;

import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/**
 * Head of the RF light's scene and picture tabs: reads "handle" and "ShowTitle", finds the lamp
 * state (initDevInfo, called by the page) and titles the page with the device's name.
 */
public class RFLightPageActivity extends BaseActivity {
	protected int handle;
	protected boolean showTitle;
	protected DevInfo devInfo;
	protected RFLightState lampInfo;
	/** The device's serial as the picture tab names its file. */
	protected String fileSavePathName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Without extras, handle stays 0 and showTitle stays false.
			handle = extras.getInt("handle", 0);
			showTitle = extras.getBoolean("ShowTitle");
		}
	}

	/**
	 * Reads the lamp state of the slave behind "handle"; a missing state closes the page.
	 */
	protected boolean initDevInfo() {
		Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
		// The fields are set only when the handle maps to a Slave with an rfdev. Otherwise they
		// keep their earlier values, which are null on the first call.
		if (obj instanceof Slave && ((Slave) obj).rfdev != null) {
			devInfo = obj.dev_info;
			lampInfo = (RFLightState) ((Slave) obj).rfdev.dev_priv_data;
			fileSavePathName = MyUtils.FormatSn(obj.sn);
		}
		return isOnline(lampInfo);
	}

	/**
	 * A missing lamp state shows the offline toast and closes the page.
	 */
	protected boolean isOnline(Object lamp) {
		if (lamp == null) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
		}
		// finish only requests closing, so callers must return on false themselves.
		return lamp != null;
	}

	protected void refreshTitle() {
		if (showTitle) {
			// Reads devInfo, so call this after initDevInfo.
			setTitle(WuDev.getWuDevName(devInfo));
		}
	}
}
