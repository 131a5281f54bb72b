/*
 * Adapts a sensor-type RF slave device to the shared device-list, group and linkage code through
 * RFSlaveDev overrides, with its live state held in a CommDetector attached to the Slave. Most
 * members return fixed resource ids or constants. The members that read live state all go through
 * getState, which looks the Slave up by handle on every call and caches nothing. Description text,
 * alarm level, list colour and battery fullness come from the CommDetector's stat fields, with
 * offline or default values when the state is missing. Power control is unsupported, and
 * open/closed only mirrors online state.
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

public class RFCoSensorDev extends RFSlaveDev
{

    public RFCoSensorDev(int[] commType, ArrayList<String> compareid)
    {
        super(commType, compareid);
    }

    public RFCoSensorDev(int[] commType, int[][] commid, ArrayList<String> compareid)
    {
        super(commType, commid, compareid);
    }

    @Override
    public int getCategoryColor(Context context)
    {
        return context.getResources().getColor(R.color.main_color);
    }

    /**
     * Reports failure and sends nothing; isOpen is ignored because this type has no power switch.
     */
    @Override
    public boolean setPower(DevInfo devInfo, boolean isOpen)
    {
        return false;
    }

    @Override
    public int getPowerStat(DevInfo devInfo)
    {
        return 0;
    }

    @Override
    public int getDevIconRid()
    {
        return R.drawable.img_rf_co_sensor;
    }

    @Override
    public int getGroupTitleRid()
    {
        return R.string.rf_smart_co_sensor;
    }

    @Override
    public void gotoControlPage(BaseActivity context, Bundle bundle)
    {
        Intent intent = new Intent(context, SensorTab.class);
        intent.putExtra("isShowHistory", false);
        intent.putExtra("handle", bundle.getInt("handle"));
        context.startActivity(intent);
    }

    @Override
    public int getDevInRFPageIconRid()
    {
        return R.drawable.img_new_rfgwd_cosensor;
    }

    @Override
    public String getDevDescText(Context context, DevInfo devInfo)
    {
        // Parent text takes precedence; only a null result falls through to the state-based text
        // below.
        String result = super.getDevDescText(context, devInfo);
        if (result == null)
        {
            // A missing detector or stat shows as offline, even though the parent supplied no text
            // of its own.
            CommDetector cmtlstat = getState(devInfo);
            if (cmtlstat != null && cmtlstat.stat != null)
            {
                StringBuffer buffer = new StringBuffer();
                if (cmtlstat.stat.is_pause_alarm)
                    buffer.append(context.getString(R.string.guard_desp_pause));
                else
                    buffer.append(context.getString(R.string.sys_dev_state_online));
                result = buffer.toString();
            }
            else
                result = context.getString(R.string.sys_dev_state_offline);
        }
        return result;
    }

    @Override
    public int hasAlarm(DevInfo devInfo)
    {
        // The result is 3 for an unpaused alarm, 1 for the battery condition below, and otherwise
        // 0; missing state or obj_status other than 2 always gives 0.
        int alarm = 0;
        CommDetector cmtlstat = getState(devInfo);
        if (cmtlstat != null && cmtlstat.stat != null)
        {
            if (devInfo.obj_status == 0x02) // 设备在线
            {
                if (cmtlstat.stat.is_alarm && !cmtlstat.stat.is_pause_alarm)
                {
                    // A paused alarm is not level 3, but it still falls through to the battery
                    // check. Battery example: abc_battery 10 gives 1, 0 gives 0 because zero is
                    // excluded, and 0x67 (103) gives 1 although it lies outside the range.
                    alarm = 3;
                }
                else if (cmtlstat.stat.abc_battery == 0x67 || (cmtlstat.stat.abc_battery > 0 && cmtlstat.stat.abc_battery < 15))
                    alarm = 1;
            }
        }
        return alarm;
    }

    @Override
    public int getDevDescColor(Context context, DevInfo devInfo)
    {
        // Without a detector the warning colour is used; with one, the parent picks the colour
        // even if stat is null.
        CommDetector cmtlstat = getState(devInfo);
        if (cmtlstat == null)
            return context.getResources().getColor(R.color.air_plug_list_statu_warn);
        else
            return super.getDevDescColor(context, devInfo);
    }

    private CommDetector getState(DevInfo devInfo)
    {
        CommDetector cmtlstat = null;
        // Resolves the Slave fresh on each call using the phone-user flag from Config. It returns
        // null unless the Slave, its rfdev and the private data all exist and rfdev.dev_type is
        // 0x0e, so callers must null-check.
        Slave slave = (Slave) UserManager.getObjByHandle(devInfo.handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null)
        {
            if (slave.rfdev.dev_type == 0x0e)
                cmtlstat = (CommDetector) slave.rfdev.dev_priv_data;
        }
        return cmtlstat;
    }

    @Override
    public Class<?> getHistoryActivity()
    {
        // Same activity that gotoControlPage opens, there with isShowHistory set to false.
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
        CommDetector cmtlstat = getState(devInfo);
        boolean isFull = false;
        // No state counts as full, so a missing detector never produces a low-battery result.
        if (cmtlstat == null || cmtlstat.stat == null)
            isFull = true;
        else
        {
            // Above 100 everything is full except 103 (0x67), the value hasAlarm also flags. At
            // 100 or below the cutoff is 15: 14 is not full, 15 is full, and 0 is not full even
            // though hasAlarm ignores 0.
            if (cmtlstat.stat.abc_battery > 100)
            {
                isFull = cmtlstat.stat.abc_battery != 103 ? true : false;
            }
            else
            {
                isFull = cmtlstat.stat.abc_battery < 15 ? false : true;
            }
        }
        return isFull;
    }

    @Override
    public boolean isSupportGroup()
    {
        return true;
    }

    @Override
    public WuGroup getDevGroup()
    {
        return WuGroup.GROUP_CO;
    }

    @Override
    public int getGroupIconRid()
    {
        return R.drawable.group_icon_co;
    }

    @Override
    public int getGroupNameRid()
    {
        return R.string.rf_smart_co_sensor;
    }

    @Override
    public int getDevIconNewRid()
    {
        return R.drawable.dev_icon_co;
    }

    @Override
    public int getDevBigIconNewRid()
    {
        return R.drawable.dev_icon_co1;
    }

    @Override
    public boolean isDevOpen(DevInfo devInfo)
    {
        // Open only means online here; setDevOpen also sends no command and just returns the
        // online state.
        return devInfo != null && devInfo.isDevOnline();
    }

    @Override
    public boolean setDevOpen(DevInfo devInfo, boolean isOpen)
    {
        return devInfo != null && devInfo.isDevOnline();
    }

    @Override
    public int getDevAttribute()
    {
        return DEV_ATTR_NONE;
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity context, DevInfo devInfo, Bundle bundle)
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
