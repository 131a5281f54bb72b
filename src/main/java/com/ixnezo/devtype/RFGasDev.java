/*
 * Describes an RF gas detector slave for the device list. Its live data comes from getState, which
 * looks up the Slave by handle for the current phone or non-phone user and returns the
 * CommDetector only when the RF device type is 11. Alarm level, description text and description
 * color all read that state, and a missing state shows as offline in the warning color. Power
 * control is turned off, taps and history open SensorTab, and the type is grouped as gas and
 * linked as a security trigger.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;

import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.sc.SensorTab;

import java.util.ArrayList;

public class RFGasDev extends RFSlaveDev
{

    public RFGasDev(int[] dev_type_array, ArrayList<String> desp_strings)
    {
        super(dev_type_array, desp_strings);
    }

    public RFGasDev(int[] dev_type_array, int[][] dev_typeex_array, ArrayList<String> desp_strings)
    {
        super(dev_type_array, dev_typeex_array, desp_strings);
    }
    @Override
    public int getGroupTitleRid(){
        return R.string.slave_rf_gas;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.rf_gas;
    }

    @Override
    public int getDevInRFPageIconRid()
    {
        return R.drawable.rf_hm_gas_gate;
    }

    @Override
    public void gotoControlPage(BaseActivity activity, Bundle data)
    {
       UIHelper.showPage(activity, SensorTab.class, data);
    }
    @Override
    public boolean isSupportSetPower(){
        return false;
    }

    @Override
    public int getCategoryColor(Context context) {
        int color = context.getResources().getColor(R.color.category_pink);
        return color;
    }

    /**
     * Alarm is tested before battery, so an unpaused alarm returns 3 even with a low battery.
     * Otherwise a battery of 103, or of 1 to 14, returns 1; for example 14 gives 1 while 0 or 15
     * give 0. No state, or obj_status other than 2, gives 0.
     */
    @Override
    public int hasAlarm(DevInfo devinfo)
    {
        CommDetector cdt = getState(devinfo);
        if (cdt != null && cdt.stat != null && devinfo.obj_status == 2) {
            if (cdt.stat.is_alarm && cdt.stat.is_pause_alarm == false) {
                return 3;
            }
            if (cdt.stat.abc_battery == 103 || (cdt.stat.abc_battery > 0 && cdt.stat.abc_battery < 15)) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Keeps the parent's text when it is not null. Otherwise the text is paused or online from
     * is_pause_alarm, or offline when no detector state is found.
     */
    @Override
    public String getDevDescText(Context context, DevInfo devinfo){
        String desc = super.getDevDescText(context, devinfo);
        if (desc == null) {
            CommDetector cdt = getState(devinfo);
            if (cdt != null && cdt.stat != null){
                StringBuffer sb = new StringBuffer();
                if (cdt.stat.is_pause_alarm){
                    sb.append(context.getString(R.string.guard_desp_pause));
                } else {
                    sb.append(context.getString(R.string.sys_dev_state_online));
                }
                desc = sb.toString();
            } else {
                desc = context.getString(R.string.sys_dev_state_offline);
            }
        }
        return desc;
    }

    /**
     * A missing detector state forces the warning color; with state present the parent decides.
     */
    @Override
    public int getDevDescColor(Context context, DevInfo devinfo){
        CommDetector cdt = getState(devinfo);
        if (cdt == null){
            return context.getResources().getColor(R.color.air_plug_list_statu_warn);
        } else {
            return super.getDevDescColor(context, devinfo);
        }
    }

    /**
     * Power cannot be set here, and getPowerStat below always returns 0 whatever the device.
     */
    @Override
    public boolean setPower(DevInfo devInfo, boolean power){
        return false;
    }

    @Override
    public int getPowerStat(DevInfo devInfo){
        return 0;
    }

    /**
     * Returns null when the slave, its RF data or its private data is missing, or when the RF type
     * is not 11. A non-null object for the handle must be a Slave, or the cast throws
     * ClassCastException.
     */
    private CommDetector getState(DevInfo devinfo){
        boolean is_phone_user = Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser();
        Slave s = (Slave) UserManager.getObjByHandle(devinfo.handle, is_phone_user);
        if (s != null && s.rfdev != null && s.rfdev.dev_priv_data != null){
            if (s.rfdev.dev_type != 11) {
                return null;
            }
            return (CommDetector) s.rfdev.dev_priv_data;
        }
        return null;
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
    public boolean isSupportGroup() { return true;}

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_GAS;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_gas;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.slave_rf_gas;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_gas;
    }

    @Override
    public int getDevBigIconNewRid(){
        return R.drawable.dev_icon_gas1;
    }

    @Override
    public boolean isDevOpen(DevInfo devInfo) {
        if (devInfo != null && devInfo.isDevOnline()){
        }
        // always reported as open
        return true;
    }

    /**
     * Succeeds only for a non-null device that isDevOnline reports as online; no command is sent.
     */
    @Override
    public boolean setDevOpen(DevInfo devInfo, boolean open) {
        return (devInfo != null && devInfo.isDevOnline());
    }

    @Override
    public int getDevAttribute(){
        return DEV_ATTR_NONE;
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity activity, DevInfo devInfo, Bundle data) {
        return false;
    }

    @Override
    public int getAppliType() {
        return APPLI_TYPE_SECURITY;
    }

    @Override
    public int getLnkgType() {
        return LNKG_TYPE_TRIGGER;
    }
}
