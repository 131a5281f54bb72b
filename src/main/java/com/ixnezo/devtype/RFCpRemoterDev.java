/*
 * Adapts a scene-panel remote RF slave to the shared device-list and group code through RFSlaveDev
 * overrides. Nearly every member returns a fixed resource or constant. It has no power control,
 * opens ChengpuTab with only the handle, belongs to the remote-panel group and is excluded from
 * linkage. When the parent supplies no status text, the text comes from DevInfo.is_online, and
 * open/closed simply mirrors online state.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.CpScenePanel;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.chengpu.ChengpuTab;

import java.util.ArrayList;

public class RFCpRemoterDev extends RFSlaveDev
{

    public RFCpRemoterDev(int[] commType, ArrayList<String> compareid)
    {
        super(commType, compareid);
    }

    public RFCpRemoterDev(int[] commType, int[][] commid, ArrayList<String> compareid)
    {
        super(commType, commid, compareid);
    }

    @Override
    public int getCategoryColor(Context context)
    {
        return context.getResources().getColor(R.color.main_color);
    }

    /**
     * Power control is unsupported: nothing is sent, and false is returned whatever isOpen is.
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
        return R.drawable.img_rf_chengpu_scenectrl;
    }

    @Override
    public int getGroupTitleRid()
    {
        return R.string.rf_smart_scene_panel;
    }

    @Override
    public void gotoControlPage(BaseActivity context, Bundle bundle)
    {
        // Only the handle is forwarded, not the rest of the bundle, and history is hidden on the
        // opened page.
        Intent intent = new Intent(context, ChengpuTab.class);
        intent.putExtra("isShowHistory", false);
        intent.putExtra("handle", bundle.getInt("handle"));
        context.startActivity(intent);
    }

    @Override
    public int getDevInRFPageIconRid()
    {
        return R.drawable.img_new_rfgwd_chengpu_scenectrl;
    }

    @Override
    public String getDevDescText(Context context, DevInfo devInfo)
    {
        // Parent text takes precedence. The online/offline fallback applies only when it returns
        // null, and it reads is_online, so devInfo must be non-null here.
        String result = super.getDevDescText(context, devInfo);
        if (result == null)
        {
            getDevInfo(devInfo);
            if (devInfo.is_online)
            {
                result = context.getString(R.string.sys_dev_state_online);
            }
            else
                result = context.getString(R.string.sys_dev_state_offline);
        }
        return result;
    }

    @Override
    public int getDevDescColor(Context context, DevInfo devInfo)
    {
        return super.getDevDescColor(context, devInfo);
    }

    private CpScenePanel getDevInfo(DevInfo devInfo)
    {
        CpScenePanel scenectrl = null;
        // Looks up the Slave by handle using the phone-user flag. It returns null unless rfdev and
        // its private data exist and the data is a CpScenePanel; the instanceof check keeps other
        // payloads from causing a ClassCastException.
        Slave slave = (Slave) UserManager.getObjByHandle(devInfo.handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null)
        {
            if (slave.rfdev.dev_priv_data instanceof CpScenePanel)
                scenectrl = (CpScenePanel) slave.rfdev.dev_priv_data;
        }
        return scenectrl;
    }

    @Override
    public boolean isSupportGroup()
    {
        return true;
    }

    @Override
    public WuGroup getDevGroup()
    {
        return WuGroup.GROUP_REMOTE_PL;
    }

    @Override
    public int getGroupIconRid()
    {
        return R.drawable.group_icon_remote_pl;
    }

    @Override
    public int getGroupNameRid()
    {
        return R.string.rf_smart_scene_panel;
    }

    @Override
    public int getDevIconNewRid()
    {
        return R.drawable.dev_icon_remote_pl;
    }

    @Override
    public int getDevBigIconNewRid()
    {
        return R.drawable.dev_icon_remote_pl1;
    }

    @Override
    public boolean isDevOpen(DevInfo devInfo)
    {
        // Open means online; setDevOpen sends no command and only reports whether the device is
        // online.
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
        return APPLI_TYPE_MINI_APPLIANCE;
    }

    @Override
    public int getLnkgType()
    {
        // The panel cannot take part in linkage rules, either as trigger or as executor.
        return LNKG_TYPE_NOT_SUPPORT;
    }
}
