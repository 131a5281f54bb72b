/*
 * Configures the shared temperature-curve screen for this thermostat. It gives the same four-mode
 * list as the smart-thermostat screen and a 5..35 range with fixed defaults, and it sends the
 * edited curve through CLib.ClCommSetTempCurv.
 */
package com.galmevo.thermost;

import android.os.Bundle;

import com.ixnezo.clib.AcTempCurve;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.galmevo.airplug.R;
import com.galmevo.common.CommTemperSetActivity;

import java.util.ArrayList;

public class VRVTempSetActivity extends CommTemperSetActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
        // mode names, in display order
	    ArrayList<String> modeStrings = new ArrayList<String>();
        // Name i pairs with id i in modeIds.
        modeStrings.add( getString(R.string.thermost_panel_cold) );
        modeStrings.add( getString(R.string.thermost_btn_water_hot) );
        modeStrings.add( getString(R.string.thermost_btn_fan_hot) );
        modeStrings.add( getString(R.string.thermost_btn_hot) );
        
        // mode ids matching the names above
        ArrayList<Byte> modeIds = new ArrayList<Byte>();
        modeIds.add((byte) 1);
        modeIds.add((byte) 3);
        modeIds.add((byte) 2);
        modeIds.add((byte) 4);
        setModeStringList(modeStrings, modeIds, false);     // set before super.onCreate

		super.onCreate(savedInstanceState);
	}

	@Override
	protected int sendCmd(AcTempCurve curve)
	{
		// Returns the CLib call's result to the base class.
		return CLib.ClCommSetTempCurv(handle, curve);
	}

	@Override
	protected byte getDefaultMode(DevInfo dev) 
	{
		return 3;
	}

	@Override
	protected byte getDefTempByteMode(byte mode)
	{
	    // Returns 26 for every mode, which is separate from the 28 that getDefaultTempValue gives.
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
    protected int getDefaultTempValue() 
    {
        return 28;
    }
}
