/*
 * Describes one device type that reports modes and temperatures to the shared device framework:
 * the icon, title, colour and status text the device list shows, how power is switched through
 * CLib, and which screens open for control and setup. Live values come from
 * dev.com_udp_info.device_info cast to XYWkq, so readers check both levels first and fall back to
 * grey, power state 1, base-class text or null. Grouping, linkage, the open switch and group
 * control are turned off. Two static helpers fetch a device's XYWkq data and pack mode,
 * temperature and time into one index.
 */
package com.cysabex.wkq.dev;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.clib.XYWkq;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WuGroup;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SystemInfo;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.eplug.EplugModInfoActivity;
import com.cysabex.wkq.R;
import com.cysabex.wkq.XYWkqPanelActivity;

import java.util.ArrayList;

public class XYWkqDev extends WuDev {

    protected XYWkqDev(int[] product_ids, ArrayList<String> data_flags) {
        super(product_ids, data_flags);

    }

    protected XYWkqDev(int[] product_ids, int[][] dev_version, ArrayList<String> data_flags) {
        super(product_ids, dev_version, data_flags);

    }

    @Override
    public int getAppliType() {
        return APPLI_TYPE_IGNORE_CNT;
    }

    @Override
    public int getLnkgType() {
        return LNKG_TYPE_NOT_SUPPORT;
    }

    @Override
    public int getCategoryColor(Context ctx) {
        return ctx.getResources().getColor(R.color.main_color);
    }

    /**
     * Group support is off, so getDevGroup returns null and the group icon and name ids are 0,
     * while the group title id stays set.
     */
    @Override
    public boolean isSupportGroup() {
        return false;
    }

    @Override
    public WuGroup getDevGroup() {
        return null;
    }

    @Override
    public int getGroupIconRid() {
        return 0;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.wkq;
    }

    @Override
    public int getGroupNameRid() {
        return 0;
    }

    @Override
    public SpannableStringBuilder getDevListItemTitle(Context ctx, DevInfo dev, UserInfo user) {
        String title = null;
        if (null != dev.nickname && !dev.nickname.isEmpty()) {
            title = dev.nickname;
        } else if (null != user.local_nickname && !user.local_nickname.isEmpty()) {
            title = user.local_nickname;
        } else {
            title = ctx.getString(R.string.wkq);
        }
        return new SpannableStringBuilder(title);
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.wkq;
    }

    @Override
    public int getDevIconNewRid() {
        return 0;
    }

    @Override
    public int getDevBigIconNewRid() {
        return 0;
    }

    /**
     * Colour rules in order: no network (netState -1) is orange whatever the device says; a
     * last_err from 1 to 14, or a negative one, is orange; otherwise a device that is not both
     * logged in and online is grey, and a present device is green only while onoff is 1.
     */
    @Override
    public int getDevDescColor(Context ctx, DevInfo dev) {
        int gery = ctx.getResources().getColor(R.color.read_gray);
        int orange = ctx.getResources().getColor(R.color.air_plug_list_statu_warn);
        int air_plug_list_statu_power = ctx.getResources().getColor(R.color.green);
        if (SystemInfo.getInstance().netState == -1) {
            return orange;
        }

        if (dev.last_err == 0 || dev.last_err > 14) {
            if ((!dev.is_login || !dev.is_online)) {
                return gery;
            }
            // Missing device data is shown in grey, the same as a device that is switched off.
            if (dev.com_udp_info == null || dev.com_udp_info.device_info == null) {
                return gery;
            }
            XYWkq wkq = (XYWkq) dev.com_udp_info.device_info;
            return wkq.onoff == 1 ? air_plug_list_statu_power : gery;
        } else {
            return orange;
        }
    }

    @Override
    public boolean isDevOpen(DevInfo dev) {
        return false;
    }

    @Override
    public boolean setDevOpen(DevInfo dev, boolean open) {
        return false;
    }

    @Override
    public int getDevAttribute() {
        return DEV_ATTR_NONE;
    }

    @Override
    public int getDevListTabColorRid() {
        return R.color.main_color;
    }

    /**
     * True is sent as 1 and false as 0, and success is reported only when CLib returns 0.
     */
    @Override
    public boolean setPower(DevInfo dev, boolean on) {
        int open = on ? 1 : 0;
        return CLib.ClXyCtrlOnoff(dev.handle, (byte) open) == 0 ? true : false;
    }

    // 0 when switched on, 1 when off or without data, 2 without a device
    @Override
    public int getPowerStat(DevInfo dev) {
        if (null == dev) {
            return 2;
        }
        XYWkq wkq = null;
        if (dev.com_udp_info != null && dev.com_udp_info.device_info != null) {
            wkq = (XYWkq) dev.com_udp_info.device_info;
        }
        return wkq != null && wkq.onoff == 1 ? 0 : 1;
    }

    @Override
    public String getDevDescText(Context ctx, DevInfo dev) {
        String text = null;
        // An offline device, a null dev or missing device data is described by the base class; the
        // inner offline branch below is never reached.
        if (null != dev && dev.is_online && dev.com_udp_info != null
                && dev.com_udp_info.device_info != null) {
            XYWkq wkq = (XYWkq) dev.com_udp_info.device_info;
            StringBuilder builder = new StringBuilder();
            if (dev.is_online) {
                if (wkq.onoff == 1) {
                    // Text is the mode name, a space, that mode's target temperature and unit,
                    // then the room temperature. A mode other than 1 to 3 leaves out both name and
                    // target but keeps the space and the unit.
                    switch (wkq.mode) {
                        case 1:
                            builder.append(ctx.getString(R.string.const_temp));
                            break;
                        case 2:
                            builder.append(ctx.getString(R.string.intell));
                            break;
                        case 3:
                            builder.append(ctx.getString(R.string.holiday));
                            break;
                        default:
                            break;
                    }
                    builder.append(" ");
                    switch (wkq.mode) {
                        case 1:
                            builder.append(MyUtils.getDisplayTemp(ctx, wkq.cons_temp));
                            break;
                        case 2:
                            builder.append(MyUtils.getDisplayTemp(ctx, wkq.cur_dst_temp));
                            break;
                        case 3:
                            builder.append(MyUtils.getDisplayTemp(ctx, wkq.holiday_temp));
                            break;
                        default:
                            break;
                    }
                    builder.append(MyUtils.getTempUintString(ctx));
                    builder.append("   ");
                    builder.append(ctx.getString(R.string.xy_room_temp));
                    builder.append(" ");
                    // root_temp is divided by ten, so for mode 2 with cur_dst_temp 22 and
                    // root_temp 215 the text reads the intelligent-mode name, 22 and the unit,
                    // then the room label, 21.5 and the unit, each value as formatted by MyUtils.
                    builder.append(MyUtils.getDisplayTempFloat(ctx, wkq.root_temp / 10.0f));
                    builder.append(MyUtils.getTempUintString(ctx));
                } else {
                    builder.append(ctx.getString(R.string.xy_standby));
                }

            } else {
                builder.append(ctx.getString(R.string.sys_dev_state_offline));
            }
            text = builder.toString();
        } else {
            text = super.getDevDescText(ctx, dev);
        }
        return text;
    }

    @Override
    public boolean checkData(DevInfo dev) {
        boolean ret = true;
        // Returns false when com_udp_info or its device data is missing.
        if (dev.com_udp_info == null || dev.com_udp_info.device_info == null) {
            ret = false;
        }
        return ret;
    }

    @Override
    public void gotoControlPage(BaseActivity ctx, Bundle bundle) {
        Intent intent = new Intent(ctx, XYWkqPanelActivity.class);
        // The caller's bundle is forwarded whole to the control panel.
        intent.putExtras(bundle);
        ctx.startActivity(intent);
    }

    @Override
    public SpannableStringBuilder getDevDescTextAndColor(Context com, DevInfo dev) {
        // The base class's result wins whenever it gives one. Only on null is the text built here
        // and coloured across its full length with getDevDescColor, so text and colour come from
        // the same device state.
        SpannableStringBuilder ssb = super.getDevDescTextAndColor(com, dev);
        if (null == ssb) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(getDevDescText(com, dev));
            int len = buffer.length();
            ssb = new SpannableStringBuilder(buffer);
            int color = getDevDescColor(com, dev);
            ssb.setSpan(new ForegroundColorSpan(color), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    public static final int ONE_SEVEN = 0;
    public static final int FIVE_TWO = 1;
    public static final int FIVE_ONE_ONE = 2;

    @Override
    public int getUpgradeTipRid() {
        return R.string.v3_dev_upgrate_desc;
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity ctx, DevInfo dev, Bundle bundle) {
        return false;
    }

    @Override
    public void gotoSmartconfigNextPage(BaseActivity ctx, Bundle bundle) {
        // Writes the panel class name and the slave device name into the caller's bundle before
        // forwarding it, so EplugModInfoActivity receives them along with whatever the bundle
        // already held.
        bundle.putString("class_name", XYWkqPanelActivity.class.getName());
        bundle.putString("slave_dev_name", ctx.getString(R.string.czwk));
        Intent intent = new Intent(ctx, EplugModInfoActivity.class);
        intent.putExtras(bundle);
        ctx.startActivity(intent);
    }

    /**
     * Returns null when getDevInfo finds no device or the device has no com_udp_info or
     * device_info yet, so callers must handle null.
     */
    public static XYWkq getXYWkq(boolean isSlave, int index){
        DevInfo dev = null;
        XYWkq wkq = null;
        dev = getDevInfo(isSlave, index);
        if(dev != null){
            if(dev.com_udp_info != null){
                if(dev.com_udp_info.device_info != null){
                    wkq = (XYWkq)dev.com_udp_info.device_info;
                }
            }
        }
        return  wkq;
    }



    /**
     * Packs three values as mode*42 + temp*6 + time; for mode 1, temp 2, time 3 the index is 42 +
     * 12 + 3 = 57. Distinct inputs give distinct indices only while temp stays in 0..6 and time in
     * 0..5.
     */
    public static int getXYWkqTpIndexByInfo(int mode, int temp, int time){
        return mode * 7 * 6 + temp * 6 + time;
    }
}
