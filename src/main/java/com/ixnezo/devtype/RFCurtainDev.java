/*
 * Adapts an RF curtain motor to the shared device-list, group, control and linkage code through
 * RFSlaveDev overrides. Live state is a ZhMotorInfo. For display and navigation it comes from
 * ZhCurtainDevUtils.getMotorInfo by handle; for JSON and comparison it is the private data of a
 * Slave whose dev_type and ext_type match. Its percent drives the description text, the open flag
 * and the exported snapshot, while its type chooses which page opens. Commands go out through
 * CLib.ClZhMotorSetState, and toJsonObject exports position as 100 minus the stored percent.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.ZhMotorInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainControlActivity;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainDevUtils;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainTabActivity;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainTypeSelectActivity;

import java.util.ArrayList;

public class RFCurtainDev extends RFSlaveDev
{
    public RFCurtainDev(int[] commType, ArrayList<String> compareid)
    {
        super(commType, compareid);
    }

    public RFCurtainDev(int[] commType, int[][] commid, ArrayList<String> compareid)
    {
        super(commType, commid, compareid);
    }

    /**
     * Power is not used for curtains; opening and closing go through setDevOpen instead.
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
    public String getDevDescText(Context context, DevInfo devInfo)
    {
        StringBuffer buffer = new StringBuffer();
        // Status 2 shows position text from the motor; any other status shows the slave status
        // string, or the offline text when that is null.
        if (devInfo.obj_status == 2)
        {
            ZhMotorInfo motorInfo = ZhCurtainDevUtils.getMotorInfo(devInfo.handle);
            if (motorInfo != null)
            {
                // Percent 0 reads as closed and 100 as fully open. Anything in between shows the
                // open text plus the value, so 37 gives the open text followed by 37%.
                if (motorInfo.percent == 0)
                {
                    buffer.append(context.getString(R.string.curtain_dev_desc_close));
                }
                else if (motorInfo.percent == 100)
                {
                    buffer.append(context.getString(R.string.curtain_dev_desc_full_open));
                }
                else
                {
                    buffer.append(context.getString(R.string.curtain_dev_desc_open) + ((int) motorInfo.percent) + "%");
                }
            }
            else
            {
                // Without motor info the parent's description is used, even though obj_status is
                // 2.
                buffer.append(super.getDevDescText(context, devInfo));
            }
        }
        else if (devInfo.obj_status == 3)
        {
            String slaveStatus = getSlaveStatuString(context, devInfo);
            if (slaveStatus == null)
            {
                buffer.append(context.getString(R.string.sys_dev_state_offline));
            }
            else
            {
                buffer.append(slaveStatus);
            }
        }
        else
        {
            String slaveStatus = getSlaveStatuString(context, devInfo);
            if (slaveStatus == null)
            {
                buffer.append(context.getString(R.string.sys_dev_state_offline));
            }
            else
            {
                buffer.append(slaveStatus);
            }
        }

        return buffer.toString();
    }

    @Override
    public SpannableStringBuilder getDevDescTextAndColor(Context context, DevInfo devInfo)
    {
        // Builds the same strings as getDevDescText, then spans a foreground colour over the whole
        // text.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (devInfo.obj_status == 2)
        {
            ZhMotorInfo motorInfo = ZhCurtainDevUtils.getMotorInfo(devInfo.handle);
            if (motorInfo != null)
            {
                // Debug dump of every motor field before the text is chosen.
                Log.Activity.d("sn:" + devInfo.sn);
                Log.Activity.d("motor.index:" + (int) motorInfo.index);
                Log.Activity.d("motor.type:" + (int) motorInfo.type);
                Log.Activity.d("motor.status" + (int) motorInfo.status);
                Log.Activity.d("motor.magic:" + motorInfo.magic);
                Log.Activity.d("motor.percent:" + (int) motorInfo.percent);

                if (motorInfo.percent == 0)
                {
                    builder.append(context.getString(R.string.curtain_dev_desc_close));
                }
                else if (motorInfo.percent == 100)
                {
                    builder.append(context.getString(R.string.curtain_dev_desc_full_open));
                }
                else
                {
                    builder.append(context.getString(R.string.curtain_dev_desc_open) + ((int) motorInfo.percent) + "%");
                }
            }
            else
            {
                // Replaces the builder with the parent's result, so the span below lands on that
                // object; this relies on super returning a non-null builder.
                builder = super.getDevDescTextAndColor(context, devInfo);
            }
            ForegroundColorSpan span = new ForegroundColorSpan(getDevDescColor(context, devInfo));
            builder.setSpan(span, 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else if (devInfo.obj_status == 3)
        {
            String slaveStatus = getSlaveStatuString(context, devInfo);
            if (slaveStatus == null)
            {
                builder.append(context.getString(R.string.sys_dev_state_offline));
            }
            else
            {
                builder.append(slaveStatus);
            }
            ForegroundColorSpan span = new ForegroundColorSpan(getDevDescColor(context, devInfo));
            builder.setSpan(span, 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else
        {
            // Only here, with a null slave status, is the offline text forced to the warning
            // colour instead of using getDevDescColor.
            String slaveStatus = getSlaveStatuString(context, devInfo);
            if (slaveStatus == null)
            {
                builder.append(context.getString(R.string.sys_dev_state_offline));
                ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.air_plug_list_statu_warn));
                builder.setSpan(span, 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            else
            {
                builder.append(slaveStatus);
                ForegroundColorSpan span = new ForegroundColorSpan(getDevDescColor(context, devInfo));
                builder.setSpan(span, 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    @Override
    public boolean checkData(DevInfo devInfo)
    {
        // Always false, whatever the device state.
        return false;
    }

    @Override
    public int getGroupTitleRid()
    {
        return R.string.curtain_dev_list_title;
    }

    @Override
    public int getDevInRFPageIconRid()
    {
        return R.drawable.img_rfgw_curtain;
    }

    @Override
    public int getDevIconRid()
    {
        return R.drawable.img_rf_curtain;
    }

    @Override
    public int getUpgradeTipRid()
    {
        return R.string.v3_dev_upgrate_desc;
    }

    @Override
    public void gotoControlPage(BaseActivity context, Bundle bundle)
    {
        // Motor types 0 and 1 open the tab page, and other types open type selection first.
        // Without motor info nothing opens.
        int handle = bundle.getInt("handle");
        ZhMotorInfo motorInfo = ZhCurtainDevUtils.getMotorInfo(handle);
        if (motorInfo != null)
        {
            if (motorInfo.type == 0 || motorInfo.type == 1)
            {
                UIHelper.showPage(context, ZhCurtainTabActivity.class, bundle);
            }
            else
            {
                UIHelper.showPage(context, ZhCurtainTypeSelectActivity.class, bundle);
            }
        }
    }

    @Override
    public int getCategoryColor(Context context)
    {
        return context.getResources().getColor(R.color.main_color);
    }

    private static ZhMotorInfo getRFMotorInfo(Slave slave)
    {
        // Returns the private data only for a Slave with dev_type 0x1e, ext_type 0x42 and a
        // non-null rfdev. The cast assumes that data is a ZhMotorInfo, and the result may still be
        // null.
        ZhMotorInfo info = null;
        if (slave != null && slave.dev_type == 0x1e && slave.ext_type == 0x42)
        {
            if (slave.rfdev != null)
            {
                info = (ZhMotorInfo) slave.rfdev.dev_priv_data;
            }
        }
        return info;
    }

    @Override
    public JSONObject toJsonObject(Slave slave)
    {
        JSONObject result = null;
        ZhMotorInfo info = getRFMotorInfo(slave);
        // The serial number comes from slave.dev_info, so without it, or without motor info, the
        // parent builds the JSON instead.
        if (info != null && slave.dev_info != null)
        {
            result = new JSONObject();
            result.put("snapshot", 1);
            result.put("device", "ZH curtain");
            JSONObject[] config = new JSONObject[1];
            // The snapshot holds a single percent entry inverted by getRealPercent: a stored 30 is
            // exported as 70.
            config[0] = buildConfig("percent", getRealPercent(info.percent));
            result.put("then_result", buildJsonArray(config));
            result.put("then_sn", buildSlaveSnJson(slave.dev_info.sn, slave.sn));
        }
        else
        {
            result = super.toJsonObject(slave);
        }
        return result;
    }

    private int getRealPercent(int percent)
    {
        // Inverts the scale, so 0 becomes 100 and 100 becomes 0.
        return 100 - percent;
    }

    private int mapOnoffToJson(byte status)
    {
        return status == 0 ? 0 : 1;
    }

    private int mapPercentToJsonOnoff(byte percent)
    {
        return percent > 50 ? 0 : 1;
    }

    @Override
    public boolean compareTo(Object lastDev, Object newDev)
    {
        // Both arguments are cast to Slave, so callers must pass Slave objects or null.
        if (lastDev == null || newDev == null)
        {
            return false;
        }
        ZhMotorInfo lInfo = getRFMotorInfo((Slave) lastDev);
        ZhMotorInfo nInfo = getRFMotorInfo((Slave) newDev);
        // The two are equal only when the old Slave has motor info and ZhMotorInfo.equals matches
        // the new one; missing old info always counts as different.
        if (lInfo != null)
        {
            return lInfo.equals(nInfo);
        }
        return false;
    }

    @Override
    public boolean isSupportGroup()
    {
        return true;
    }

    @Override
    public WuGroup getDevGroup()
    {
        return WuGroup.GROUP_ZHCURTAIN;
    }

    @Override
    public int getGroupIconRid()
    {
        return R.drawable.group_icon_curtain;
    }

    @Override
    public int getGroupNameRid()
    {
        return R.string.curtain_dev_list_title;
    }

    @Override
    public int getDevIconNewRid()
    {
        return R.drawable.dev_icon_curtain;
    }

    @Override
    public int getDevBigIconNewRid()
    {
        return R.drawable.dev_icon_curtain1;
    }

    @Override
    public boolean isDevOpen(DevInfo devInfo)
    {
        // Open requires online and a percent above 0, so any partial opening counts as open,
        // matching the description text that calls only 0 closed.
        if (devInfo == null || !devInfo.isDevOnline())
            return false;
        ZhMotorInfo motorInfo = ZhCurtainDevUtils.getMotorInfo(devInfo.handle);
        if (motorInfo == null)
            return false;
        return motorInfo.percent > 0;
    }

    @Override
    public boolean isDevRunning(DevInfo devInfo)
    {
        // Running only means non-null and online; motor movement is not checked.
        return (devInfo == null || !devInfo.isDevOnline()) ? false : true;
    }

    @Override
    public boolean setDevOpen(DevInfo devInfo, boolean isOpen)
    {
        if (devInfo == null || !devInfo.isDevOnline())
            return false;
        // The state byte is 0 for open and 1 for close; success means the library returned 0.
        int result = CLib.ClZhMotorSetState(devInfo.handle, (byte) (isOpen ? 0 : 1));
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
        // Routes by type like gotoControlPage, but types 0 and 1 go straight to the control page.
        // True is returned even when no motor info exists and nothing opens, and devInfo must be
        // non-null.
        ZhMotorInfo motorInfo = ZhCurtainDevUtils.getMotorInfo(devInfo.handle);
        if (motorInfo != null)
        {
            if (motorInfo.type == 0 || motorInfo.type == 1)
            {
                gotoSpecificPage(context, bundle, ZhCurtainControlActivity.class);
            }
            else
            {
                gotoSpecificPage(context, bundle, ZhCurtainTypeSelectActivity.class);
            }
        }
        return true;
    }

    @Override
    public int getAppliType()
    {
        return APPLI_TYPE_MINI_APPLIANCE;
    }

    @Override
    public int getLnkgType()
    {
        // Curtains act as executors in linkage rules.
        return LNKG_TYPE_EXECUTOR;
    }
}
