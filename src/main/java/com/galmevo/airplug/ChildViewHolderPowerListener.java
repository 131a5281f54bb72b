/*
 * Click handler that toggles a device's power: it looks up the device-type object for the row's
 * device, sets power from its current state, and plays a power effect through one of the
 * activity's two sound utilities.
 */
package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.devtype.LedeLightDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WunengDev;

class ChildViewHolderPowerListener implements View.OnClickListener {
	final PhoneSlaveListActivity.ChildViewHolder holder;
	final DevInfo devInfo;

	ChildViewHolderPowerListener(PhoneSlaveListActivity.ChildViewHolder holder, DevInfo devInfo) {
		this.holder	= holder;
		this.devInfo= devInfo;
	}

	@Override
	public void onClick(View v) {
		WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
		// A device with no type object is ignored, and its swipe stays open.
		if (wudev != null) {
			holder.activity.exList_Eqlist.cancelSwipe();
			int pw = wudev.getPowerStat(devInfo);
			// setPower gets true for any nonzero state, including 2, and false only for 0.
			wudev.setPower(devInfo, pw != 0);
			// State 2 always plays the effect with true on soundUtls; for other states, WunengDev
			// and LedeLightDev use eplugSoundUtls, and the flag is false only when pw is 0.
			if (pw != 2) {
				if(wudev instanceof WunengDev || wudev instanceof LedeLightDev) {
					wudev.setPowerEffect(holder.activity.eplugSoundUtls,pw==0?false:true);
				}else {
					wudev.setPowerEffect(holder.activity.soundUtls,pw==0?false:true);
				}
				
			} else {
				wudev.setPowerEffect(holder.activity.soundUtls, true);
			}
		}
	}
}
