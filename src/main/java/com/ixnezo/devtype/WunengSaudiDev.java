/*
 * Describes an OEM plug variant whose state arrives through the common UDP info, where device_info
 * is cast to EplugOEMInfo for on/off. Status text, colour, power state and open state all read
 * that object, and electrical or timer APIs are exposed only when the UDP info flags support. The
 * setPower path is disabled. Opening and closing go through setDevOpen and a separate native
 * on/off call. Two static helpers resolve a handle to device info, either from the native library
 * or from the owning user, and then to the OEM info. Grouping and linkage are switched off for
 * this type.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.EplugOEMInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.SystemInfo;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.eplug.saudi.SaudiEplugControlActivity;
import com.galmevo.pdc.jcx.PdcJCXExceptions;

import java.util.ArrayList;

public class WunengSaudiDev extends WuDev {

    public WunengSaudiDev(int[] roomids, ArrayList<String> roomname) {
        super(roomids, roomname);
    }

    public WunengSaudiDev(int[] user, int[][] room, ArrayList<String> roomname) {
        super(user, room, roomname);
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.equipment_type_plug;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.dev_eplug;
    }

    @Override
    public int getUpgradeTipRid() {
        return R.string.v3_dev_upgrate_desc;
    }

    @Override
    public int getCategory() {
        return CATEGORY_WUNENG;
    }

    @Override
    public int getCategoryColor(Context context) {
        return context.getResources().getColor(R.color.dev_category_wuneng);
    }

    public int getSwitchImage(boolean is_on) {
        return is_on ? R.drawable.eplug_btn_power_on : R.drawable.eplug_btn_power_off;
    }

    /**
     * Forwards all bundle extras to the variant-specific control page.
     */
    @Override
    public void gotoControlPage(BaseActivity act, Bundle bundle) {
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(act, SaudiEplugControlActivity.class);
        act.startActivity(intent);
    }

    @Override
    public void gotoSmartconfigNextPage(BaseActivity act, Bundle bundle) {
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(act, EplugModInfoActivity.class);
        act.startActivity(intent);
    }

    /**
     * Relies on the inherited getSubDevInfo. A null result marks the data as not ready.
     */
    @Override
    public boolean checkData(DevInfo devinfo) {
        if (getSubDevInfo(devinfo) == null) {
            return false;
        }
        return true;
    }

    @Override
    public SpannableStringBuilder getDevDescTextAndColor(Context context, DevInfo dev) {
        SpannableStringBuilder ssb = super.getDevDescTextAndColor(context, dev);
        if (ssb == null) {
            StringBuffer sb = new StringBuffer();
            sb.append(getDevDescText(context, dev));

            int length = sb.length();
            ssb = new SpannableStringBuilder(sb);
            ssb.setSpan(new ForegroundColorSpan(getDevDescColor(context, dev)),
                    0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    /**
     * Uses the OEM on/off value only when the nested UDP device info exists. Online gives the
     * power-on or power-off string and offline gives the offline string; login state is not
     * checked here. Missing info falls back to the parent text.
     */
    @Override
    public String getDevDescText(Context context, DevInfo devinfo) {
        String desc_txt = null;
        if (devinfo != null && devinfo.com_udp_info != null && devinfo.com_udp_info.device_info != null) {
            EplugOEMInfo onoffOEMInfo = (EplugOEMInfo) devinfo.com_udp_info.device_info;
            if (devinfo.is_online) {
                desc_txt = onoffOEMInfo.onoff ? context.getString(R.string.eplug_power_on) : context.getString(R.string.eplug_power_off);
            } else {
                desc_txt = context.getString(R.string.sys_dev_state_offline);
            }
        } else
            desc_txt = super.getDevDescText(context, devinfo);

        return desc_txt;

    }

    /**
     * Checks run in priority order. Red is chosen when there is no network (netState of -1), when
     * devinfo is null, or when last_err is non-zero and at most 0x0E. For example, last_err 5
     * gives red and 20 does not. Next, a logged-out or offline device is grey. Otherwise the
     * colour is green only when the OEM info reports on.
     */
    @Override
    public int getDevDescColor(Context context, DevInfo devinfo) {
        int read_gray = context.getResources().getColor(R.color.read_gray);
        int red = context.getResources().getColor(R.color.air_plug_list_statu_warn);
        int green = context.getResources().getColor(R.color.green);
        int desc_color;

        if (SystemInfo.getInstance().netState == -1 || devinfo == null
                || !(devinfo.last_err == 0 || devinfo.last_err > 0x0E)) {
            desc_color = red;
        } else if (!devinfo.is_login || !devinfo.is_online) {
            desc_color = read_gray;
        } else {
            EplugOEMInfo onoffOEMInfo = (EplugOEMInfo) getSubDevInfo(devinfo);
            if (onoffOEMInfo != null && onoffOEMInfo.onoff) {
                desc_color = green;
            } else {
                desc_color = read_gray;
            }
        }
        return desc_color;
    }

    /**
     * The UDP info doubles as the electrical API, returned only when its stat support flag is set;
     * otherwise null.
     */
    @Override
    public ElecApi getElecApi(DevInfo devinfo) {
        ElecApi eleapi = null;
        if (devinfo.com_udp_info != null && devinfo.com_udp_info.is_suppport_elec_stat) {
            eleapi = devinfo.com_udp_info;
        }
        return eleapi;
    }

    /**
     * Likewise returns the UDP info as the timer API only when period timers are supported.
     */
    @Override
    public TimerApi getTimerApi(DevInfo devinfo) {
        if (devinfo.com_udp_info != null && devinfo.com_udp_info.is_support_period_timer) {
            return devinfo.com_udp_info;
        }
        return null;
    }

    @Override
    public boolean isSubDevInfoValid(DevInfo info) {
        if (info == null || info.com_udp_info == null || info.com_udp_info.device_info == null)
            return false;
        else
            return true;
    }

    /**
     * With useLib the handle is looked up in the native library. Otherwise it is matched to a user
     * and that user's master device info is returned. The result is null when no user owns the
     * handle.
     */
    public static DevInfo getDevInfo(boolean useLib, int handle) {
        DevInfo devInfo = null;
        if (useLib) {
            devInfo = CLib.DevLookup(handle);
        } else {
            UserInfo userInfo = UserManager.sharedUserManager()
                    .findUserByHandle(handle);
            if (userInfo != null) {
                devInfo = userInfo.getMasterDeviceInfo();
            }
        }
        return devInfo;
    }

    /**
     * Resolves the handle through getDevInfo, then returns the nested OEM info, or null if any
     * link in that chain is missing.
     */
    public static EplugOEMInfo getEplugOEMInfo(boolean useLib, int hDev) {
        DevInfo devInfo = getDevInfo(useLib, hDev);
        if (devInfo != null && devInfo.com_udp_info != null &&
                devInfo.com_udp_info.device_info != null) {
            return (EplugOEMInfo) devInfo.com_udp_info.device_info;
        }
        return null;
    }

    @Override
    public int getDevListTabColorRid() {
        return R.color.tab_color_wuneng;
    }

    /**
     * Both power hooks are disabled for this variant, so setPower reports failure without sending
     * anything.
     */
    @Override
    public boolean isSupportSetPower() {
        return false;
    }

    @Override
    public boolean setPower(DevInfo dev, boolean onoff) {
        return false;
    }

    /**
     * Returns 0 when on, 1 when off, and 2 when the nested OEM info is unavailable, matching the
     * codes used by the base plug type.
     */
    @Override
    public int getPowerStat(DevInfo devinfo) {
        if (devinfo != null && devinfo.com_udp_info != null && devinfo.com_udp_info.device_info != null) {
            EplugOEMInfo onoffOEMInfo = (EplugOEMInfo) devinfo.com_udp_info.device_info;
            if (onoffOEMInfo != null) {
                return onoffOEMInfo.onoff ? 0 : 1;
            }
        }
        return 2;
    }

    @Override
    public Class<?> getHistoryActivity() {
        return PdcJCXExceptions.class;
    }

    @Override
    public boolean isSupportGroup() {
        return false;
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_WUNENG;
    }

    @Override
    public int getGroupIconRid() {
        return 0;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.slave_101;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_wuneng;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_wuneng1;
    }

    /**
     * Open means online and reporting on. It reads the OEM info directly, without checking login
     * state.
     */
    @Override
    public boolean isDevOpen(DevInfo devInfo) {
        boolean isOpen = false;
        if (devInfo != null && devInfo.com_udp_info != null &&
                devInfo.com_udp_info.device_info != null) {
            EplugOEMInfo onoffOEMInfo = (EplugOEMInfo) devInfo.com_udp_info.device_info;
            isOpen = devInfo.is_online && onoffOEMInfo.onoff;
        }
        return isOpen;
    }

    /**
     * Uses the OEM on/off native call rather than the base plug's work command. True only for a
     * non-null, online device whose call returns 0.
     */
    @Override
    public boolean setDevOpen(DevInfo devInfo, boolean on) {
        return devInfo != null && devInfo.isDevOnline() && CLib.ClEoSetOnoff(
                devInfo.handle, on) == 0;
    }

    @Override
    public int getDevAttribute() {
        return DEV_ATTR_SWITCH;
    }

    /**
     * Group control is unsupported, so no page is opened and false tells the caller nothing was
     * handled.
     */
    @Override
    public boolean gotoGroupControlPage(BaseActivity act, DevInfo devinfo, Bundle extras) {
        return false;
    }

    @Override
    public int getAppliType() {
        return APPLI_TYPE_MINI_APPLIANCE;
    }

    @Override
    public int getLnkgType() {
        return LNKG_TYPE_NOT_SUPPORT;
    }
}
