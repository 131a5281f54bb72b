/*
 * Adapts a deprecated RF switch device to the shared device-list and group code through RFSlaveDev
 * overrides. Its on/off state is the RFSwitchStat in the Slave's private data, looked up by handle
 * through MyUtils, and it is switched with CLib.ClRFDevComCtrl. It does not support grouping, has
 * no power control, and opens SFSwitchTabActivity with the caller's whole bundle.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFSwitchStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.sfswitch.SFSwitchTabActivity;

import java.util.ArrayList;

@Deprecated
public class RFDHXMlSwitchDev extends RFSlaveDev
{

    public RFDHXMlSwitchDev(int[] commType, ArrayList<String> compareid)
    {
        super(commType, compareid);
    }

    public RFDHXMlSwitchDev(int[] commType, int[][] commid, ArrayList<String> compareid)
    {
        super(commType, commid, compareid);
    }

    @Override
    public boolean setPower(DevInfo devInfo, boolean isOpen)
    {
        // Power is unsupported; on/off goes through setDevOpen instead.
        return false;
    }

    @Override
    public int getPowerStat(DevInfo devInfo)
    {
        return 0;
    }

    @Override
    public String getDevDescText(Context context, DevInfo devInfo)
    {
        // When the parent gives no text, the device is described as online without reading any
        // state.
        String result = super.getDevDescText(context, devInfo);
        if (result == null)
            result = context.getString(R.string.sys_dev_state_online);
        return result;
    }

    @Override
    public void gotoControlPage(BaseActivity context, Bundle bundle)
    {
        Intent intent = new Intent();
        // The whole bundle is copied, so the page receives every extra the caller set, not just
        // the handle.
        intent.putExtras(bundle);
        intent.setClass(context, SFSwitchTabActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getCategoryColor(Context context)
    {
        return context.getResources().getColor(R.color.purple);
    }

    @Override
    public int getGroupTitleRid()
    {
        return R.string.rf_dhx_page_title;
    }

    @Override
    public int getDevIconRid()
    {
        return R.drawable.rf_sf_switch_ic;
    }

    @Override
    public int getDevInRFPageIconRid()
    {
        return R.drawable.img_new_rfgwd_sf_switch;
    }

    private RFSwitchStat getSwitchStat(Slave dev)
    {
        // Returns null for a missing Slave, rfdev or private data, or when the data is not an
        // RFSwitchStat.
        if (dev == null || dev.rfdev == null || dev.rfdev.dev_priv_data == null)
            return null;
        if (dev.rfdev.dev_priv_data instanceof RFSwitchStat)
        {
            return (RFSwitchStat) dev.rfdev.dev_priv_data;
        }
        return null;
    }

    @Override
    public boolean isSupportGroup()
    {
        // Grouping is off even though a group, icon and name are still supplied, and
        // gotoGroupControlPage returns false.
        return false;
    }

    @Override
    public WuGroup getDevGroup()
    {
        return WuGroup.GROUP_DHX;
    }

    @Override
    public int getGroupIconRid()
    {
        return R.drawable.group_icon_dhx;
    }

    @Override
    public int getGroupNameRid()
    {
        return R.string.rf_dhx_page_title;
    }

    @Override
    public int getDevIconNewRid()
    {
        return R.drawable.dev_icon_dhx;
    }

    @Override
    public int getDevBigIconNewRid()
    {
        return R.drawable.dev_icon_dhx1;
    }

    @Override
    public boolean isDevOpen(DevInfo devInfo)
    {
        if (devInfo == null || !devInfo.isDevOnline())
            return false;
        // Any positive on_off_stat counts as open; missing state or an offline device reads as
        // closed.
        RFSwitchStat stat = getSwitchStat(MyUtils.getSlaveBySlaveHandle(devInfo.handle, Config.getInstance().getAirPlugIsPhoneUser()));
        if (stat == null)
            return false;
        return stat.on_off_stat > 0;
    }

    @Override
    public boolean setDevOpen(DevInfo devInfo, boolean isOpen)
    {
        if (devInfo == null || !devInfo.isDevOnline())
            return false;
        // isOpen true sends 0xff and false sends 0, with the three leading zero arguments the same
        // in both cases; success means the library returned 0.
        byte stat = (byte) (isOpen ? 0xff : 0);
        int result = CLib.ClRFDevComCtrl(devInfo.handle, (byte) 0, (byte) 0, (byte) 0, stat);
        return result == 0;
    }

    @Override
    public int getDevAttribute()
    {
        return DEV_ATTR_SWITCH;
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity context, DevInfo devInfo, Bundle bundle)
    {
        return false;
    }

    @Override
    public int getAppliType()
    {
        return APPLI_TYPE_MINI_APPLIANCE;
    }

    @Override
    public int getLnkgType()
    {
        return LNKG_TYPE_EXECUTOR;
    }
}
