/*
 * Adapts the shared timer editor to this device: it hides the timer-mode group, fills a missing
 * target temperature from live device status, and shows an alert on action 2004. getExtraData
 * resolves rfWuKongDev from the handle's Slave, and initModeValues offers the auto mode only if
 * that lookup already succeeded.
 */
package com.galmevo.rf.freedompaster;

import android.view.View;

import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerExtRfwk;
import com.ixnezo.clib.RfWukongStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.devtype.RFWuKongDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.common.CommTimerEditActivity;

import java.util.ArrayList;

public class FDPTimerEditActivity extends CommTimerEditActivity {
	private RFWuKongDev rfWuKongDev;


	@Override
	protected void initSubView() {
		super.initSubView();
		viewGroupTimerMode.setVisibility(View.GONE);
	}

	@Override
	protected boolean getDefaultTimerType(int timerType) {
		return false;
	}

	@Override
	protected CommTimer findCommTimer(int handle, int timerIndex) {
		// Only a CommTimerExtRfwk whose temperature is 0 is patched with the current status
		// temperature; if no status exists for the handle, the value stays 0.
		CommTimer timer = super.findCommTimer(handle, timerIndex);
		if (timer instanceof CommTimerExtRfwk) {
			CommTimerExtRfwk curTimer = (CommTimerExtRfwk) timer;
			if (curTimer.getCurTempVal() == 0) {
				RfWukongStat tmpObj = RFWuKongDev.getRfWukongStat(handle);
				if (tmpObj != null) {
					curTimer.setCurTempVal(tmpObj.temp);
				}
			}
		}
		return timer;
	}

	@Override
	protected void CallbackHandler(int action, int err_code, int handle) {
		super.CallbackHandler(action, err_code, handle);
		switch (action) {
			case 2004 :
				AlertToast.showAlert(this.getApplicationContext(),
						this.getString(R.string.v3_timer_exist_clash));
		}
	}

	@Override
	protected void getExtraData() {
		super.getExtraData();
		// If the handle does not resolve to a Slave, rfWuKongDev stays null and initModeValues
		// omits the auto entry.
		Object tmpObj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if (tmpObj != null && tmpObj instanceof Slave) {
			Slave subDev = (Slave) tmpObj;
			rfWuKongDev = (RFWuKongDev) ShareData.getDevTypeCallback().getDevTypeClass(subDev.dev_type, subDev.ext_type);
		}
	}

	/**
	 * 初始化模式名称和对应的模式值
	 * @param modeString 模式名称列表
	 * @param modeValue  模式值列表
	 */
	@Override
	protected void initModeValues(ArrayList<String> modeString, ArrayList<Byte> modeValue) {
		// The two lists are parallel, so each label must sit at the same index as its value; with
		// auto supported, index 0 maps to 0 and index 2 (hot) to 4.
		if (rfWuKongDev != null && rfWuKongDev.isSupportAutoMode()) {
			modeString.add(this.getString(R.string.eq_air_btn_auto));
			modeValue.add((byte)0);
		}
		modeString.add(this.getString(R.string.eq_air_btn_cold));
		modeString.add(this.getString(R.string.eq_air_btn_hot));
		modeString.add(this.getString(R.string.eq_air_btn_wind));
		modeString.add(this.getString(R.string.eq_air_btn_hum));
		// The values are not in label order: cold 1, hot 4, wind 3, hum 2.
		modeValue.add((byte)1);
		modeValue.add((byte)4);
		modeValue.add((byte)3);
		modeValue.add((byte)2);
	}
}
