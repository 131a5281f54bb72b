/*
 * Hosts the Yinsu light pages as tabs on the RF light tab activity. It resolves the device by
 * handle and casts its UDP device_info to RFLightState, closing when that is missing. It returns
 * the control, picture and scene page classes, choosing the single-colour control page for page
 * type 33. It fills the settings bundle with the slave device's handle, serial, name and type.
 * Child pages set its title through the static setLigthTabTitle.
 */
package com.galmevo.yinsulight;

import android.os.Bundle;

import com.ixnezo.clib.RFLightState;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.rf.light.RFLightTabActivity;

public class YinsuLightTabActivity extends RFLightTabActivity {

	@Override
	public void initTitle() {
		// The name defaults to an empty string, so the title is cleared rather than left stale
		// when devInfo is null.
		String name = "";
		if ( devInfo != null ) {
			name = devInfo.getShowName();
		}
		setTitle(name);
	}

	@Override
	protected boolean initDevInfo() {
		// lampInfo is assigned only when every link down to device_info is non-null, and the cast
		// fails for any other state type.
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
	protected void packageSettingPageBundle (Bundle b) {
		// If devInfo is null the bundle is left untouched. The flags mark the device as neither an
		// air plug nor an RF slave, and they open the settings page without its own title.
		if ( devInfo != null ) {
			b.putInt("slave_handle", devInfo.handle);
			b.putLong("slave_sn", devInfo.sn);
			b.putString("slave_name", WuDev.getWuDevName(devInfo));
			b.putInt("slave_type", devInfo.sub_type);
			b.putBoolean("isAirPlug", false);
			b.putBoolean("is_rf_slave", false);
			b.putBoolean("ShowTitle", false);			
		}		
	}
	

	@Override
	protected Class<?> getControlPage() {
		// page type 33 is the single-colour mode lamp
		if ( pageType == 33 )
			return YinsuLightSingleCModeActivity.class;
		// Every page type other than 33 gets the full control page.
		return YinsuLightControlActivity.class;
	}

	@Override
	protected Class<?> getPicturePage() {
		return YinsuLightPictureActivity.class;
	}

	@Override
	protected Class<?> getScencePage() {
		return YinsuLightScenceActivity.class;
	}
	
	public static void setLigthTabTitle ( String title ) {
		// The running instance is looked up through ActivityManagement. If no tab activity is
		// registered, the title change is silently dropped.
		YinsuLightTabActivity obj = (YinsuLightTabActivity) ActivityManagement.getInstance().getActivityByClassName(YinsuLightTabActivity.class);
		if ( obj != null )
			obj.setTitle(title);
	}

}
