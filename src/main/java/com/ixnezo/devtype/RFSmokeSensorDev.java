/*
 * A smoke sensor attached as an RF slave. Its CommDetector state comes from the Slave found by
 * handle, and is accepted only when the slave's RF type is 15. That state drives the alarm level,
 * the fallback description text, the warning colour and the battery-full flag. The inherited
 * status string takes priority in the description, so connection and binding texts hide sensor
 * readings. Power control is unsupported, both the control page and history use SensorTab, and the
 * device joins the smoke group as a security trigger.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.sc.SensorTab;

import java.util.ArrayList;

public class RFSmokeSensorDev extends RFSlaveDev
{
    public RFSmokeSensorDev(int[] img, ArrayList<String> states)
    {
        super(img, states);
    }

    public RFSmokeSensorDev(int[] img, int[][] backgrounds, ArrayList<String> states)
    {
        super(img, backgrounds, states);
    }

    @Override
    public int getCategoryColor(Context activity)
    {
        return activity.getResources().getColor(R.color.main_color);
    }

    @Override
    public boolean setPower(DevInfo info, boolean flag)
    {
        return false;
    }

    @Override
    public int getPowerStat(DevInfo info)
    {
        return 0;
    }

    @Override
    public int getDevIconRid()
    {
        return R.drawable.img_rf_smoke_sensor;
    }

    @Override
    public int getGroupTitleRid()
    {
        return R.string.rf_smart_smoke_sensor;
    }

    @Override
    public void gotoControlPage(BaseActivity activity, Bundle data)
    {
        // The handle comes from data. If the key is absent, Bundle.getInt yields 0. History
        // display is switched off for this entry.
        Intent it = new Intent(activity, SensorTab.class);
        it.putExtra("isShowHistory", false);
        it.putExtra("handle", data.getInt("handle"));
        activity.startActivity(it);
    }

    @Override
    public int getDevInRFPageIconRid()
    {
        return R.drawable.img_new_rfgwd_smokesensor;
    }

    @Override
    public int hasAlarm(DevInfo devInfo)
    {
        CommDetector rfdev = getState(devInfo);
        // Returns 0 unless state exists and obj_status is 2. An active alarm that is not paused
        // gives 3, and this outranks the battery check. A battery value of exactly 103, or from 1
        // to 14, gives 1; for example, 10 gives 1 while 0 gives 0.
        int revalue = 0;
        if (rfdev != null && rfdev.stat != null && devInfo.obj_status == 2)
        {

            if (rfdev.stat.is_alarm && !rfdev.stat.is_pause_alarm)
            {
                revalue = 3;
            }
            else if (rfdev.stat.abc_battery == 103
                    || (rfdev.stat.abc_battery >0 && rfdev.stat.abc_battery < 15))
            {
                revalue = 1;
            }
        }

        return revalue;
    }

    @Override
    public String getDevDescText(Context ctx, DevInfo devInfo)
    {
        String tmptxt = super.getDevDescText(ctx, devInfo);
        // Used only when the inherited status is null. A paused alarm gives the pause text, and
        // otherwise online. With no readable state, the text is offline.
        if (tmptxt == null)
        {
            CommDetector rfdev = getState(devInfo);
            if (rfdev != null && rfdev.stat != null)
            {
                StringBuffer devDescText = new StringBuffer();
                if (rfdev.stat.is_pause_alarm)
                {
                    devDescText.append(ctx.getString(R.string.guard_desp_pause));
                }
                else
                {
                    devDescText.append(ctx.getString(R.string.sys_dev_state_online));
                }
                tmptxt = devDescText.toString();
            }
            else
            {
                tmptxt = ctx.getString(R.string.sys_dev_state_offline);
            }
        }
        return tmptxt;
    }

    @Override
    public int getDevDescColor(Context ctx, DevInfo devInfo)
    {
        // The warning colour is used whenever no state is readable, whatever the status string.
        // Otherwise the parent's green or red rule applies.
        int revalue = ctx.getResources().getColor(R.color.air_plug_list_statu_warn);
        CommDetector rfdev = getState(devInfo);
        if (rfdev == null)
        {
            return revalue;
        }
        else
        {
            return super.getDevDescColor(ctx, devInfo);
        }

    }

    /**
     * Returns null when the handle resolves to no Slave, or when the slave has no rfdev or private
     * data. A Slave resolved by a different path would not share this result.
     */
    private CommDetector getState(DevInfo devInfo)
    {
        CommDetector revalue = null;
        Slave obj = (Slave) UserManager.getObjByHandle(devInfo.handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        // 仅烟雾传感器（类型15）的私有数据有效
        if (obj != null && obj.rfdev != null && obj.rfdev.dev_priv_data != null && obj.rfdev.dev_type == 15)
        {
            revalue = (CommDetector) obj.rfdev.dev_priv_data;
        }
        return revalue;
    }

    @Override
    public Class<?> getHistoryActivity()
    {
        return SensorTab.class;
    }

    @Override
    public boolean hasPushAlarm()
    {
        return true;
    }

    @Override
    public boolean isPowerFull(DevInfo devInfo)
    {
        // Missing state counts as full. Exactly 103 is not full. Other values above 100 are full.
        // Values below 15, including 0 and negative, are not full; for example, 14 gives false and
        // 15 gives true. Unlike hasAlarm, 0 here means not full.
        CommDetector rfdev = getState(devInfo);
        if (rfdev == null || rfdev.stat == null)
        {
            return true;
        }
        else if (rfdev.stat.abc_battery == 103)
        {
            return false;
        }
        else if (rfdev.stat.abc_battery > 100)
        {
            return true;
        }
        else if (rfdev.stat.abc_battery < 15)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    @Override
    public boolean isSupportGroup()
    {
        return true;
    }

    @Override
    public WuGroup getDevGroup()
    {
        return WuGroup.GROUP_SMOKE;
    }

    @Override
    public int getGroupIconRid()
    {
        return R.drawable.group_icon_smoke;
    }

    @Override
    public int getGroupNameRid()
    {
        return R.string.rf_smart_smoke_sensor;
    }

    @Override
    public int getDevIconNewRid()
    {
        return R.drawable.dev_icon_smoke;
    }

    @Override
    public int getDevBigIconNewRid()
    {
        return R.drawable.dev_icon_smoke1;
    }

    @Override
    public boolean isDevOpen(DevInfo devInfo)
    {
        // Both open methods report only whether the device is online. setDevOpen ignores flag and
        // returns the same check.
        return null != devInfo && devInfo.isDevOnline();
    }

    @Override
    public boolean setDevOpen(DevInfo devInfo, boolean flag)
    {
        return null != devInfo && devInfo.isDevOnline();
    }

    @Override
    public int getDevAttribute()
    {
        return DEV_ATTR_NONE;
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity devGroup, DevInfo devInfo, Bundle data)
    {
        return false;
    }

    @Override
    public int getAppliType()
    {
        return APPLI_TYPE_SECURITY;
    }

    @Override
    public int getLnkgType()
    {
        return LNKG_TYPE_TRIGGER;
    }
}
