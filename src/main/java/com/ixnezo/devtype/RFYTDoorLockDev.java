/*
 * Represents a door-lock slave whose status comes from the RFDoorLockState in the slave's private
 * data, read through getDoorLockState. The list description, the group open state and the
 * arm/disarm control all depend on that state. The text combines guard and door status, isDevOpen
 * reports the guard flag, and setDevOpen sends the guard change to the native lock control. Power
 * control is not supported, and the control, history and group pages each open lock-specific
 * activities.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDoorLockInfo;
import com.ixnezo.clib.RFDoorLockState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.lock.youtai.YtLockControlActivity;
import com.galmevo.rf.lock.youtai.YtLockTabActivity;

import java.util.ArrayList;

/**
 * 子设备 门锁
 */
public class RFYTDoorLockDev extends RFSlaveDev {

    public RFYTDoorLockDev(int[] bsort, ArrayList<String> dstringers) {
        super(bsort, dstringers);
    }

    public RFYTDoorLockDev(int[] bsort, int[][] bsubs, ArrayList<String> dstringers) {
        super(bsort, bsubs, dstringers);
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.slave_yt_lock;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.img_yt_gate_lock;
    }

    @Override
    public void gotoControlPage(BaseActivity activity, Bundle bundel) {
        // Navigation is delegated to UIHelper with the bundle unchanged.
        UIHelper.showYtlockControlPage(activity, bundel);
    }
    
    @Override
    public int getCategoryColor(Context c) {
        return c.getResources().getColor(R.color.main_color);
    }

    @Override
    public String getDevDescText(Context context, DevInfo dev) {
        String desc = super.getDevDescText(context, dev);
        if (desc == null) {
            // The slave is resolved by handle with the phone-user flag from Config, the same
            // lookup isDevOpen uses.
            Slave slave = (Slave) UserManager.getObjByHandle(dev.handle, Config.getInstance(
                    CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
            RFDoorLockState state = getDoorLockState(slave);
            if(state!=null){
                // Example: guard armed and door closed gives the guard_open text, four spaces,
                // then the gatelock_close_state text.
                StringBuffer sb = new StringBuffer();
                if (state.is_guard){
                    sb.append(context.getString(R.string.guard_open));
                } else {
                    sb.append(context.getString(R.string.guard_close));
                }
                if(state.is_door_open){
                    sb.append("    ").append(context.getString(R.string.gatelock_open_state));
                } else {
                    sb.append("    ").append(context.getString(R.string.gatelock_close_state));
                }
                desc = sb.toString();
            } else {
                // When no lock state can be read, the device is shown as offline rather than
                // online.
                desc = context.getString(R.string.sys_dev_state_offline);
            }
        }
        return desc;
    }

    @Override
    public boolean setPower(DevInfo dev, boolean open) {
        return false;
    }

    @Override
    public int getPowerStat(DevInfo dev) {
        return 0;
    }

    /**
     * Returns the state only for rfdev dev_type 5, casting the private data to RFDoorLockInfo. Any
     * other type, missing data or a null stat gives null.
     */
    private RFDoorLockState getDoorLockState(Slave slave) {
        RFDoorLockState state = null;
        if (slave != null) {
            if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null) {
                // 门锁类型的从设备
                if (slave.rfdev.dev_type == 5) {
                    RFDoorLockInfo info = (RFDoorLockInfo) slave.rfdev.dev_priv_data;
                    if (info != null && info.stat != null)
                        state = info.stat;
                }
            }
        }
        return state;
    }

    @Override
    public int getDevInRFPageIconRid() {
        return R.drawable.img_new_rfgwd_door;
    }

    @Override
    public Class<?> getHistoryActivity() {
        // History opens the lock tab activity.
        return YtLockTabActivity.class;
    }

    @Override
    public boolean hasPushAlarm() {
        return true;
    }

    // *==========组类型相关函数==============*/
    @Override
    public boolean isSupportGroup() {
        return true;
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_YT_DOORLOCK;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_yt_doorlock;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.slave_yt_lock;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_yt_doorlock;
    }
    @Override
    public int getDevBigIconNewRid(){
        return R.drawable.dev_icon_yt_doorlock1;
    }

    @Override
    public boolean isDevOpen(DevInfo dev) {
        if (dev != null && dev.isDevOnline()) {
            Slave slave = (Slave) UserManager.getObjByHandle(dev.handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
            RFDoorLockState state = getDoorLockState(slave);
            if (state != null) {
                // For grouping, "open" means the guard is armed, not that the door is open.
                return state.is_guard;
            }
        }
        return false;
    }

    @Override
    public boolean setDevOpen(DevInfo dev, boolean open) {
        if (dev == null || !dev.isDevOnline()) {
            return false;
        }
        // Passes byte 0, byte 2 and the requested flag to the native lock call; a zero return
        // means success.
        int ret = CLib.ClRFDoorLockCtrl(dev.handle, (byte) 0, (byte) 2, open);
        if (ret == 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getDevAttribute() {
        // The defence attribute matches isDevOpen and setDevOpen, which both work on the guard
        // flag.
        return DEV_ATTR_DEFENCE;
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity activity, DevInfo dev,
                                        Bundle bundle) {
        // Group control opens the lock control activity directly and always reports true.
        gotoSpecificPage(activity, bundle, YtLockControlActivity.class);
        return true;
    }

    /**
     * 联动类型
     * @return AppliType
     */
    @Override
    public int getAppliType(){
        return APPLI_TYPE_SECURITY;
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
