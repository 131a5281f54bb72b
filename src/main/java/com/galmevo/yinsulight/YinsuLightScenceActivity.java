/*
 * Gives the RF light scene screen this device. It takes the device's UDP device_info as an
 * RFLightState, closes the screen with a toast when that state is missing, and routes the device
 * name either to its own title or to the title of the open YinsuLightTabActivity.
 */
package com.galmevo.yinsulight;

import com.ixnezo.clib.RFLightState;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.rf.light.RFLightScenceActivity;

public class YinsuLightScenceActivity extends RFLightScenceActivity {

	@Override
	protected boolean initDevInfo() {
		// lampInfo is assigned only when every link from devInfo to device_info is non-null, and a
		// non-RFLightState object fails the cast.
		devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (devInfo != null && devInfo.com_udp_info != null
				&& devInfo.com_udp_info.device_info != null )
			lampInfo = (RFLightState) devInfo.com_udp_info.device_info;
		// A false return reports failed setup after the offline toast and finish().
		if (lampInfo == null) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			Log.Activity.e("RF light status info is null!!");
			finish();
		}
		return lampInfo != null;
	}

	@Override
	protected void refreshTitle() {
		String devName = WuDev.getWuDevName(devInfo);
		if ( showTitle )
			setTitle ( devName );
		else
			YinsuLightTabActivity.setLigthTabTitle( devName );
	}

}
