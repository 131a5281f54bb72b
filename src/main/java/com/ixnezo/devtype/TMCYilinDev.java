/*
 * Adapts one device type, whose live state arrives as a TmcYLInfo in
 * DevInfo.com_udp_info.device_info, to the WuDev interface used for device lists, groups and
 * control. Fixed getters supply the resource ids for titles, icons and colours. Navigation methods
 * open TmcYLControl, either directly or through EplugModInfoActivity with the control class name
 * placed in the bundle. Status text and colour are built from the onoff, work_mode, temp and
 * cur_scene fields, and the parent class is used when the device is offline or its data is absent.
 * Power commands go through CLib.ClCtrlTmcYLOnoff on the device handle, where a return of 0 counts
 * as success.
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
import com.ixnezo.clib.TmcYLInfo;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.tmc.yilin.TmcYLControl;

import java.util.ArrayList;

public class TMCYilinDev extends WuDev {

    public TMCYilinDev(int[] uuid, ArrayList<String> mod_name) {
        super(uuid, mod_name);
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.slave_tmc_yl;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.dev_tmc_yl;
    }

    @Override
    public int getUpgradeTipRid() {
        return R.string.v3_dev_upgrate_desc;
    }

    @Override
    public int getCategory() {
        return CATEGORY_WUKONG;
    }

    @Override
    public int getCategoryColor(Context context) {
        return context.getResources().getColor(R.color.dev_category_wukong);
    }


    @Override
    public void gotoControlPage(BaseActivity self, Bundle data) {
        Intent intent = new Intent();
        intent.putExtras(data);
        intent.setClass(self, TmcYLControl.class);
        self.startActivity(intent);
    }

    @Override
    public void gotoSmartconfigNextPage(BaseActivity self, Bundle param) {
        param.putString("class_name", TmcYLControl.class.getName());
        param.putString("slave_dev_name", self.getString(R.string.slave_tmc_yl));
        Intent intent = new Intent(self, EplugModInfoActivity.class);
        intent.putExtras(param);
        self.startActivity(intent);
    }

    @Override
    public boolean checkData(DevInfo dev) {
        return (getSubDevInfo(dev) != null);
    }

    @Override
    public int getDevDescColor(Context context, DevInfo devInfo) {
        // Zero means no colour chosen yet; it stays zero unless the device is both logged in and
        // online, and in that case getDevCommStatusColor decides the colour.
        int colorRin = 0;
        if (devInfo.is_login && devInfo.is_online) {
            TmcYLInfo info = (TmcYLInfo) getSubDevInfo(devInfo);
            // Green requires known state that is on; missing info is shown the same as off, in
            // read_gray.
            if (info != null && info.onoff) {
                colorRin = R.color.green;
            } else {
                colorRin = R.color.read_gray;
            }
        }

        if (colorRin == 0) {
            colorRin = getDevCommStatusColor(devInfo);
        }

        return context.getResources().getColor(colorRin);
    }

    @Override
    public String getDevDescText(Context context, DevInfo devInfo) {
        String text = "";

        TmcYLInfo info = null;

        // Reads device_info directly rather than through getSubDevInfo, guarding each step against
        // null.
        if (devInfo != null && devInfo.com_udp_info != null) {
            info = (TmcYLInfo)devInfo.com_udp_info.device_info;
        }

        // A null devInfo, an offline device or missing info all fall back to the parent's text.
        if (devInfo != null && devInfo.is_online && info != null) {
            if(info.onoff) {
                switch (info.work_mode) {
                    case 0: { // wind
                        StringBuffer strDesc = new StringBuffer(context.getResources().getString(R.string.eq_air_btn_wind));
                        text = strDesc.toString();
                    }
                    break;
                    case 1: { // cold
                        StringBuffer strDesc = new StringBuffer(context.getResources().getString(R.string
                                .eq_air_btn_cold));
                        // For example, cold mode with a display temperature of 24 yields the cold
                        // label, a space, "24" with the unit string appended, then a space and the
                        // scene description.
                        int du = MyUtils.getDisplayTemp(context, info.temp);
                        strDesc.append(" ").append(du).append(MyUtils.getTempUintString(context));
                        strDesc.append(" ").append(TmcYLInfo.setSceneDesp(context, info.cur_scene));
                        text = strDesc.toString();
                    }
                    break;
                    case 2: { // hot
                        StringBuffer strDesc = new StringBuffer(context.getResources().getString(R.string
                                .eq_air_btn_hot));
                        int du = MyUtils.getDisplayTemp(context, info.temp);
                        strDesc.append(" ").append(du).append(MyUtils.getTempUintString(context));
                        strDesc.append(" ").append(TmcYLInfo.setSceneDesp(context, info.cur_scene));
                        text = strDesc.toString();
                    }
                    break;
                    // Any work_mode outside 0 to 2 shows the literal text "Error".
                    default:
                        text = "Error";
                        break;
                }
            } else {
                text = context.getString(R.string.v3_board_power_down);
            }
        } else {
            text = super.getDevDescText(context,devInfo);
        }

        return text;
    }

    @Override
    public SpannableStringBuilder getDevDescTextAndColor(Context context, DevInfo devInfo) {
        // A non-null result from the parent wins; only a null result causes the text to be built
        // here.
        SpannableStringBuilder text = super.getDevDescTextAndColor(context, devInfo);
        if(text == null) {
            StringBuffer strBuffer = new StringBuffer();
            strBuffer.append(getDevDescText(context,devInfo));
            int color = getDevDescColor(context,devInfo);
            int size = strBuffer.length();
            text = new SpannableStringBuilder(strBuffer);
            // One span covers the whole string, for example 0 to 10 for a ten-character text;
            // inclusive at both ends means text later inserted at either edge takes the same
            // colour.
            text.setSpan(new ForegroundColorSpan(color), 0, size, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return text;
    }

    @Override
    public int getDevListTabColorRid() {
        return R.color.tab_color_tmc_yl;
    }

    @Override
    public boolean setPower(DevInfo info, boolean power) {
        boolean setOK = false;
        // Any non-zero return from the native call is treated as failure. Unlike setDevOpen, this
        // method does not check the online state first.
        if (0 == CLib.ClCtrlTmcYLOnoff(info.handle, power)) {
            setOK = true;
        }
        return setOK;
    }

    @Override
    public void setPowerEffect(SoundUtls sound, boolean power) {
        if (power) {
            sound.playSound(3);
        } else {
            sound.playSound(2);
        }
    }

    @Override
    public int getPowerStat(DevInfo info) {
        // Returns 0 when on and 1 when off; it returns 2 when no TmcYLInfo state is present,
        // including when device_info holds another type.
        if (info.com_udp_info != null
                && info.com_udp_info.device_info instanceof TmcYLInfo) {
            return ((TmcYLInfo)info.com_udp_info.device_info).onoff ? 0 : 1;
        }

        return 2;
    }

    @Override
    public boolean isSupportGroup() {
        return false;
    }
    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_THERMOST;
    }
    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_thermost;
    }
    @Override
    public int getGroupNameRid() {
        return R.string.slave_gwcd_thermost;
    }
    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_thermost;
    }
    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_thermost1;
    }

    @Override
    public boolean isDevOpen(DevInfo devInfo) {
        // An offline device, or data that is absent or of another type, reads as closed.
        if(devInfo != null && devInfo.isDevOnline()) {
            Object baseUdpDev = getSubDevInfo(devInfo);
            if(baseUdpDev != null && (baseUdpDev instanceof TmcYLInfo)) {
                return ((TmcYLInfo) baseUdpDev).onoff;
            }
        }
        return false;
    }

    @Override
    public boolean setDevOpen(DevInfo devInfo, boolean open) {
        if(devInfo != null && devInfo.isDevOnline()) {
            // An offline device gets no command sent and reports false.
            boolean ret = CLib.ClCtrlTmcYLOnoff(devInfo.handle, open) == 0;
            return ret;
        }
        return false;
    }

    @Override
    public int getDevAttribute() {
        return DEV_ATTR_SWITCH;
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity activity, DevInfo dev, Bundle argBundle) {
        gotoSpecificPage(activity, argBundle, TmcYLControl.class);
        return true;
    }

    @Override
    public int getAppliType() {
        return APPLI_TYPE_TEMP_CONTROL;
    }

    @Override
    public int getLnkgType() {
        return LNKG_TYPE_NOT_SUPPORT;
    }
}
