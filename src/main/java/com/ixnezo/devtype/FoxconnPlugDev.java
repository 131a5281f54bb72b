/*
 * A plug device type that keeps the WunengDev behaviour and constructor arguments, and reports
 * real type code 6, group support, no linkage support and the dev_icon_wuneng icon.
 */
package com.ixnezo.devtype;

import com.galmevo.airplug.R;

import java.util.ArrayList;

public class FoxconnPlugDev extends WunengDev {

	public FoxconnPlugDev(int[] data, int[][] io_data_dps,ArrayList<String> dp_names) {
		super(data, io_data_dps, dp_names);
	}

	@Override
	public int getRealDeviceType() {
		return 6;
	}
	
	@Override
	public boolean isSupportGroup() {
		return true;
	}

	@Override
	public int getLnkgType() {
		return LNKG_TYPE_NOT_SUPPORT;
	}
	
	@Override
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_wuneng;
	}

}
