/*
 * Fills in the air-conditioner hooks of the shared timer editor. New timers come from the
 * device-type class that ShareData looks up for a device or slave. Existing timers are searched
 * among a slave's timer list. Mode and temperature reads and writes pass straight through to the
 * inherited commTimer field. No extra timer data is kept: setTimerExtra does nothing, and
 * buildTimerExtra and the handle-based buildNewTimer return null.
 */
package com.galmevo.common;

import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class CommTimerEditActivity extends BaseCommTimerEditActivity {

	@Override
	protected void setTimerExtra(Object extra) {
		
	}

	@Override
	protected Object buildTimerExtra(DevInfo devinfo) {
		return null;
	}

	@Override
	protected CommTimer buildNewTimer(DevInfo devinfo, byte timerType) {
		WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(devinfo);
		// When no device-type class matches, null is returned instead of a timer.
		return (dev != null) ? dev.getCommTimer(devinfo, timerType) : null;
	}

	@Override
	protected CommTimer buildNewTimer(Slave slave, byte timerType) {
		WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(slave.dev_type, slave.ext_type);
		return (dev != null) ? dev.getCommTimer(slave, timerType) : null;
	}
	
	@Override
	protected CommTimer buildNewTimer(int handle, int timerId, byte timerType) {
		return null;
	}

	@Override
	protected void initModeValues(ArrayList<String> nameList, ArrayList<Byte> values) {
		// The two lists are parallel: the label at position i stands for the mode byte at
		// values.get(i). The codes are not in label order; for example, the fourth label,
		// eq_air_btn_wind, maps to 3.
		nameList.add(getString(R.string.eq_air_btn_auto));
		nameList.add(getString(R.string.eq_air_btn_cold));
		nameList.add(getString(R.string.eq_air_btn_hot));
		nameList.add(getString(R.string.eq_air_btn_wind));
		nameList.add(getString(R.string.eq_air_btn_hum));

		values.add((byte)0);
		values.add((byte)1);
		values.add((byte)4);
		values.add((byte)3);
		values.add((byte)2);
	}

	@Override
	protected void setTimerMode(byte mode) {
		commTimer.setTimerMode(mode);			
	}
	
	@Override
	protected byte getTimerMode() {
		return commTimer.getTimerMode();
	}

	@Override
	protected int getMinTempVal() {
		return commTimer.getMinTempVal();
	}

	@Override
	protected int getMaxTempVal() {
		return commTimer.getMaxTempVal();
	}

	@Override
	protected int getCurTempVal() {
		return commTimer.getCurTempVal();
	}

	@Override
	protected void setCurTempVal(int curVal) {
		commTimer.setCurTempVal(curVal);			
	}

	@Override
	protected CommTimer findCommTimer(int handle, int id) {
		Obj obj = UserManager.sharedUserManager().findObjectByHandle(handle);
		// Only slave handles are searched here, matching on the timer id. The match is returned as
		// timer.clone() rather than as the stored list entry.
		if (obj != null && obj instanceof Slave) {
			Slave slave = (Slave)obj;
			CommTimerInfo timerInfo = slave.comm_timer;
			if (timerInfo != null && timerInfo.timers != null ) {
				for (CommTimer timer : timerInfo.timers) {
					if (id == timer.id) {
						return timer.clone();						
					}
				}
			}
		}
		// A non-slave handle, a missing timer list or an unmatched id falls back to the base class
		// lookup.
		return super.findCommTimer(handle, id);
	}
}
