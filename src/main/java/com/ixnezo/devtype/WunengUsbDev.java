/*
 * Represents a USB variant of the base plug type, reusing all its state handling but with its own
 * icons and reported device type.
 */
package com.ixnezo.devtype;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.typeapis.ElecApi;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class WunengUsbDev extends WunengDev {

    public WunengUsbDev(int[] user, int[][] room, ArrayList<String> roomname) {
        super(user, room, roomname);
    }

    @Override
    public int getDevIconRid()
    {
        return R.drawable.dev_wuneng_usb;
    }

    /**
     * Uses the same null and support checks as the parent, returning the plug's electrical info or
     * null.
     */
    @Override
    public ElecApi getElecApi(DevInfo devinfo) {
        return (devinfo.eplug != null && devinfo.eplug.elec_info != null &&
                devinfo.eplug.elec_info.is_support_elec_info) ? devinfo.eplug.elec_info : null;
    }
    @Override
    public int getRealDeviceType()
    {
        return 6;
    }
    @Override
    public boolean isSupportGroup() { return true; }
    @Override
    public int getDevBigIconNewRid() { return R.drawable.dev_icon_wuneng_usb1; }
}
