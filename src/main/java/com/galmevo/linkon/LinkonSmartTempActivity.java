/*
 * Configures the shared smart thermostat page for this device: two modes, default times and
 * temperatures, and a temperature range of 5 to 35. It reads the current control from the device
 * list and sends changes back through the native library.
 */
package com.galmevo.linkon;

import android.os.Bundle;

import com.ixnezo.clib.AcTempCtrl;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LinkonThermostatInfo;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;
import com.galmevo.common.CommSmartThermostatActivity;

import java.util.ArrayList;

public class LinkonSmartTempActivity extends CommSmartThermostatActivity {

    private LinkonThermostatInfo mThermostInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Names and codes are matched by position, so the heating label pairs with 0 and the
        // cooling label with 1. Both lists are registered before super.onCreate runs.
        ArrayList<String> modeNames = new ArrayList<String>();
        modeNames.add(getString(R.string.eq_air_btn_hot));
        modeNames.add(getString(R.string.eq_air_btn_cold));
        ArrayList<Byte> modes = new ArrayList<Byte>();
        modes.add((byte) 0);
        modes.add((byte) 1);
        setModeStringList(modeNames, modes, false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getTempDefaultMin() {
        return 23;
    }

    @Override
    protected int getTempDefaultMax() {
        return 26;
    }

    @Override
    protected int getTimeDefaultStart() {
        return 9;
    }

    @Override
    protected int getTempDefaultEnd() {
        return 18;
    }

    @Override
    protected int getWeekDefault() {
        return 62;
    }

    @Override
    protected int getTempRangValue(boolean isMax) {
        return isMax ? 35 : 5;
    }

    /**
     * Picks cooling (1) when the cached house_temp is 20 or more, otherwise heating (0); for
     * example, 19 gives 0 and 20 gives 1. With no thermostat info yet it gives 0.
     */
    @Override
    protected byte getModeIdByRoomtemp() {
        byte mode = 0;
        if (mThermostInfo != null && mThermostInfo.stat.house_temp >= 20) {
            mode = 1;
        }
        return mode;
    }

    /**
     * Also caches the thermostat info that getModeIdByRoomtemp reads. Returns null unless
     * has_utc_temp_ctrl_data is set.
     */
    @Override
    protected AcTempCtrl refreshTempCtrl() {
        DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (dev != null && dev.com_udp_info != null) {
            mThermostInfo = (LinkonThermostatInfo) dev.com_udp_info.device_info;
            if (dev.com_udp_info.has_utc_temp_ctrl_data) {
                return dev.com_udp_info.tac;
            }
        }
        return null;
    }

    @Override
    protected int sendCmd(AcTempCtrl ctrl) {
        return CLib.ClCommSetTempCtrl(handle, ctrl);
    }

    @Override
    protected byte getDefaultMode() {
        return 0;
    }

    @Override
    protected boolean isFirstMode(byte mode) {
        return !(mode == 1);
    }

    @Override
    protected byte getModeByIsFirstMode(boolean isFirstMode) {
        return isFirstMode ? (byte) 0 : (byte) 1;
    }
}
