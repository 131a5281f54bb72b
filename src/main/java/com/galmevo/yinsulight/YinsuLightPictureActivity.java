/*
 * Gives the RF light picture colour pick screen this device. It looks up the device by handle,
 * casts its UDP device_info to RFLightState, and derives fileSavePathName from the formatted
 * serial number. It closes the screen when no state is found and puts the device name into either
 * its own title or the tab activity's title.
 */
package com.galmevo.yinsulight;

import com.ixnezo.clib.RFLightState;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.rf.light.RFLightPictureColorPickActivity;

public class YinsuLightPictureActivity extends RFLightPictureColorPickActivity {

	@Override
	protected boolean initDevInfo() {
		devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (devInfo != null && devInfo.com_udp_info != null
				&& devInfo.com_udp_info.device_info != null )
			lampInfo = (RFLightState) devInfo.com_udp_info.device_info;
		// fileSavePathName is set whenever the device exists, even when lampInfo stays null and
		// the screen is about to close.
		if ( devInfo != null ) {
			fileSavePathName = MyUtils.FormatSn(devInfo.sn);			
		}
		// A false return reports failed setup after the toast and finish().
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
