/*
 * Configures the shared temperature-curve screen for one device kind with two modes, a 5 to 35
 * range and fixed defaults, and sends the edited curve through the native library call on the
 * inherited handle.
 */
package com.galmevo.linkon;

import android.os.Bundle;

import com.ixnezo.clib.AcTempCurve;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.galmevo.airplug.R;
import com.galmevo.common.CommTemperSetActivity;

import java.util.ArrayList;

public class LinkonTempcurveActivity extends CommTemperSetActivity{

	/**
	 * The mode list is registered before super.onCreate so the base screen has it while building;
	 * labels pair with mode bytes by index, hot with 0 and cold with 1.
	 */
	protected void onCreate(Bundle savedInstanceState) {
        ArrayList<String> modeStrList = new ArrayList<String>();
        modeStrList.add(getString(R.string.eq_air_btn_hot));
        modeStrList.add(getString(R.string.eq_air_btn_cold));
        ArrayList<Byte> modes = new ArrayList<Byte>();
        modes.add((byte) 0);
        modes.add((byte) 1);
        setModeStringList(modeStrList, modes, false);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected int sendCmd(AcTempCurve tc) {
		return CLib.ClCommSetTempCurv(handle, tc);
	}

	@Override
	protected byte getDefaultMode(DevInfo devInfo) {
		return 0;
	}

	@Override
    protected byte getDefTempByteMode(byte mode) {
        return 26;
    }
	
	@Override
    protected int getTempMinValue()
    {
        return 5;
    }

    @Override
    protected int getTempMaxValue()
    {
        return 35;
    }
    
    @Override
    protected int getDefaultTempValue() {
        return 5;
    }
	
}
