/*
 * Describes a remote-control slave that has no power state or control page of its own. Power calls
 * report failure or a fixed 0, and opening the control page does nothing. Its validity check needs
 * only the slave and its dev_info. Tapping a bound remote shows its status text as a toast instead
 * of navigating, and for groups its open state simply mirrors whether it is online.
 */
package com.ixnezo.devtype;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.util.ArrayList;

/**
 * 遥控器 的实现类
 */
public class RFYSRmtDev extends RFSlaveDev {

    public RFYSRmtDev(int[] bsort, ArrayList<String> dstringers) {
        super(bsort, dstringers);
    }

    public RFYSRmtDev(int[] bsort, int[][] bsubs, ArrayList<String> dstringers) {
        super(bsort, bsubs, dstringers);
    }

    @Override
    public int getCategoryColor(Context c) {
        return c.getResources().getColor(R.color.main_blue);
    }

    @Override
    public boolean setPower(DevInfo dev, boolean open) {
        // Remotes expose no power control, so this returns false and getPowerStat returns a fixed
        // 0.
        return false;
    }

    @Override
    public int getPowerStat(DevInfo dev) {
        return 0;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.lede_rmt_ctrl_ic;
    }

    @Override
    public void gotoControlPage(BaseActivity activity, Bundle bundel) {
        return;
    }

    @Override
    public String getDevDescText(Context context, DevInfo dev) {
        String desc = super.getDevDescText(context, dev);
        // Falls back to the online string whenever the parent gives no text.
        return desc!=null ? desc : context.getString(R.string.sys_dev_state_online);
    }

    @Override
    protected boolean slaveDataIsValid(int handle) {
        // Valid as soon as the slave and its dev_info exist; no private status data is required.
        Slave dev = (Slave)UserManager.getObjByHandle(handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        if (dev != null && dev.dev_info != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean itemClickAction(Activity activity, DevInfo dev) {
        String statedesc = getSlaveStatuString(activity, dev);
        // An unbound remote is detected by comparing the status text with the unbind string, and
        // returns false. Any other state shows the description as a toast and returns true.
        if (statedesc != null && statedesc.equals(activity.getString(R.string.rf_unbind_dev))) {
            return false;
        } else {
            AlertToast.showAlert(activity, getDevDescText(activity, dev));
            return true;
        }
    }

    @Override
    public int getDevInRFPageIconRid() {
        return R.drawable.rf_rmt_ctrl_upgrade_ic;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.remote_control;
    }

    // *==========组类型相关函数==============*/
    @Override
    public boolean isSupportGroup() {
        return true;
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_REMOTE;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_remote;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.remote_control;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_remote;
    }

    @Override
    public int getDevBigIconNewRid(){
        return R.drawable.dev_icon_remote1;
    }

    @Override
    public boolean isDevOpen(DevInfo dev) {
        return dev != null && dev.isDevOnline();
    }

    @Override
    public boolean setDevOpen(DevInfo dev, boolean open) {
        // Sends nothing; the result only reflects whether the remote is online, the same as
        // isDevOpen.
        return dev != null && dev.isDevOnline();
    }

    @Override
    public int getDevAttribute() {
        // No attribute is reported, in line with gotoGroupControlPage returning false.
        return DEV_ATTR_NONE;
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity activity, DevInfo dev, Bundle bundle) {
        return false;
    }

    /**
     * 联动类型
     * @return AppliType
     */
    @Override
    public int getAppliType(){
        return APPLI_TYPE_MINI_APPLIANCE;
    }

    /**
     * 联动动作类型
     * @return 联动动作类型
     */
    @Override
    public int getLnkgType(){
        return LNKG_TYPE_NOT_SUPPORT;
    }

}
