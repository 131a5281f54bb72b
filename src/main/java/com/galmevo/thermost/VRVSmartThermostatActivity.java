/*
 * Configures the shared smart-thermostat screen for this thermostat. It supplies the mode list,
 * the temperature range 5..35 and the schedule defaults, reads the current temperature-control
 * data, and sends edits through CLib.ClCommSetTempCtrl. refreshTempCtrl also caches thermostInfo,
 * which getModeIdByRoomtemp reads.
 */
package com.galmevo.thermost;

import android.os.Bundle;

import com.ixnezo.clib.AcTempCtrl;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.KxmThermost;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;
import com.galmevo.common.CommSmartThermostatActivity;

import java.util.ArrayList;

public class VRVSmartThermostatActivity extends CommSmartThermostatActivity
{
	private KxmThermost thermostInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // mode names, in display order
        ArrayList<String> modeStrings = new ArrayList<String>();
        // The two lists are parallel, with name i pairing with id i: cold is 1, water heating 3,
        // fan heating 2 and heating 4.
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
    protected int getTempDefaultMin()
    {
        return 23;
    }
    
    @Override
    protected int getTempDefaultMax() 
    {
        return 26;
    }

    @Override
    protected int getTempRangValue(boolean isMax)
    {
        return isMax ? 35 : 5;
    }

    @Override
    protected int getTimeDefaultStart() 
    {
        return 9;
    }

    @Override
    protected int getTempDefaultEnd() 
    {
        return 18;
    }
    
    @Override
    protected int getWeekDefault()
    {
        return 0x3e;
    }

	@Override
	protected byte getModeIdByRoomtemp() 
	{
		// warm room: cold mode, otherwise heating
		if(thermostInfo != null && thermostInfo.room_temp >= 20){
			return 1;
		}else{
			return 4;
		}
	}

    @Override
    protected AcTempCtrl refreshTempCtrl()
    {
        DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
        // Returns null when the device, its UDP info or its temperature-control data is missing.
        // thermostInfo is updated whenever UDP info exists.
        if(dev != null && dev.com_udp_info != null) {
        	thermostInfo = (KxmThermost) dev.com_udp_info.device_info;
            if(dev.com_udp_info.has_utc_temp_ctrl_data){
                return dev.com_udp_info.tac;
            }
        }
        return null;
    }

    @Override
    protected int sendCmd(AcTempCtrl ctrl)
    {
        return CLib.ClCommSetTempCtrl(handle, ctrl);
    }

	@Override
	protected byte getDefaultMode() {
		return 4;
	}

	@Override
	protected boolean isFirstMode(byte mode) {

		// Every mode except 1 counts as first. getModeByIsFirstMode maps back to 4 or 1, so modes
		// 2 and 3 come back as 4.
		return mode != 1;
	}

	@Override
	protected byte getModeByIsFirstMode(boolean isFirst) {

		return isFirst ? (byte) 4 : (byte) 1;
	}
    
}
