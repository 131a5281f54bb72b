/*
 * Describes a WunengDev variant with its own list and large icons, group support and a fixed real
 * device type of 6. The eplug record on DevInfo serves as its sub-device info. Its elec_info is
 * exposed as the ElecApi only when it reports support for electricity data.
 */
package com.ixnezo.devtype;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.typeapis.ElecApi;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class JnbDripDev extends WunengDev {


    public JnbDripDev(int[] stdSubTypes, int[][] newSubTypes, ArrayList<String> stdLnkgableSubTypes) {
        super(stdSubTypes, newSubTypes, stdLnkgableSubTypes);
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.dev_jnb_drip;
    }

    @Override
    public Object getSubDevInfo(DevInfo dev) {
        return dev.eplug;
    }

    @Override
    public ElecApi getElecApi(DevInfo dev) {
        // Stays null when there is no eplug or when elec_info.is_support_elec_info is false.
        ElecApi api = null;
        if (null != dev.eplug && dev.eplug.elec_info.is_support_elec_info) {
            api = (ElecApi) dev.eplug.elec_info;
        }
        return api;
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
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_wuneng;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_wunen_jnb1;
    }
}
