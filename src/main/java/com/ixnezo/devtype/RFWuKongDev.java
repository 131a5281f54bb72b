/*
 * Adapts a wireless air-conditioner companion slave to the app's generic device interface. All
 * live state is read from the RfWukongStat held in the slave's private data. The static
 * getRfWukongStat lookups resolve a handle to a Slave through UserManager and return null when the
 * slave or its RfWukong data is missing. Every caller treats a null stat as no status and falls
 * back to defaults or to the parent class. Power, list text, timer, group and linkage-JSON methods
 * all read that same stat object, while power changes go to the native library through the stat or
 * through CLib.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerExtRfwk;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RfWukongInfo;
import com.ixnezo.clib.RfWukongStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageDeviceStatusRevertHelper;
import com.galmevo.rf.freedompaster.FDPTimerEditActivity;
import com.galmevo.rf.freedompaster.RFWuKongPanelActivity;
import com.galmevo.rf.freedompaster.RFWuKongTabActivity;

import java.util.ArrayList;
import java.util.BitSet;

/**
 * 小无伴设备 实现类
 */
public class RFWuKongDev extends RFSlaveDev {

    public RFWuKongDev(int[] bsort, ArrayList<String> dstringers) {
        super(bsort, dstringers);
    }

    public RFWuKongDev(int[] bsort, int[][] bsubs, ArrayList<String> dstringers) {
        super(bsort, bsubs, dstringers);
    }

    @Override
    public int getCategoryColor(Context c) {
        return c.getResources().getColor(R.color.main_color);
    }

    @Override
    public boolean isSupportSetPower() {
        return true;
    }

    /**
     * Writes the requested state into the stat first, then calls ctrlPower to send it. A nonzero
     * return, or no stat at all, gives false.
     */
    @Override
    public boolean setPower(DevInfo dev, boolean open) {
        boolean result = true;
        RfWukongStat stat = getRfWukongStat(dev.handle);
        if (stat != null) {
            stat.setPower(open);
            if (stat.ctrlPower(dev.handle) != 0) {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public int getPowerStat(DevInfo dev) {
        RfWukongStat stat = getRfWukongStat(dev.handle);
        if (stat != null && !stat.isIrIdInvalid()) {
            if (stat.isPowerOn()) {
                return 0;
            } else {
                return 1;
            }
        }
        return 2;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.rf_wukong_list_ic;
    }

    @Override
    public void gotoControlPage(BaseActivity activity, Bundle bundel) {

        // The caller's bundle is forwarded unchanged to the tab activity.
        Intent intent = new Intent(activity, RFWuKongTabActivity.class);
        intent.putExtras(bundel);
        activity.startActivity(intent);
    }

    @Override
    public BitSet getSlideActions(DevInfo dev) {
        // Adds action bit 5 to the parent's set only for an online slave whose obj_status is 2 and
        // whose IR id is valid; otherwise the parent's bits are returned unchanged.
        BitSet actions = super.getSlideActions(dev);
        if (dev.is_online && dev.obj_status == 2) {
            RfWukongStat stat = getRfWukongStat(dev.handle);
            if (stat != null && !stat.isIrIdInvalid())
                actions.set(5);
        }

        return actions;
    }

    @Override
    public String getDevDescText(Context context, DevInfo dev) {
        String desc = super.getDevDescText(context, dev);
        // The parent's text wins when present. Otherwise a valid room temperature selects the
        // power/mode/temperature summary, and anything else falls back to the plain online string.
        if (desc == null) {
            RfWukongStat stat = getRfWukongStat(dev.handle);
            if (stat != null && !stat.isRoomtempInvalid()) {
                desc = WukongDev.buildListStatusDesc(context, stat.isPowerOn(), stat.mode, stat.temp, stat.room_temp, false);
            } else {
                desc = context.getString(R.string.sys_dev_state_online);
            }
        }
        return desc;
    }

    @Override
    public int getDevDescColor(Context context, DevInfo dev) {
        if (dev.is_online && dev.obj_status == 2) {
            RfWukongStat stat = getRfWukongStat(dev.handle);
            // Grays the description only when the status is readable and the unit is off; every
            // other case keeps the parent's color.
            if (stat != null && !stat.isRoomtempInvalid() && !stat.isPowerOn()) {
                return context.getResources().getColor(R.color.read_gray);
            }
        }
        return super.getDevDescColor(context, dev);
    }

    @Override
    public int getDevInRFPageIconRid() {
        return R.drawable.rf_wukong_gw_ic;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.rf_wukong_name;
    }

    @Override
    public Class<?> getTimerEditPageClass() {
        return FDPTimerEditActivity.class;
    }

    @Override
    public CommTimer getCommTimer(Object ex, int bit) {
        // ex must be a Slave. The new timer extension is seeded with the current mode and set
        // temperature, and keeps its constructor values when no stat exists.
        RfWukongStat stat = getRfWukongStat(((Slave) ex).handle);
        CommTimerExtRfwk ext = new CommTimerExtRfwk(bit);
        if (stat != null) {
            ext.mode = stat.mode;
            ext.tmp = stat.temp;
        }
        return ext;
    }


    /**
     * Resolves the handle by passing the phone-user flag from Config to UserManager, then
     * delegates to the Slave overload.
     */
    public static RfWukongStat getRfWukongStat(int handle) {
        Slave dev = (Slave) UserManager.getObjByHandle(handle, Config.getInstance(
                CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        return getRfWukongStat(dev);
    }

    public static RfWukongStat getRfWukongStat(Slave slave) {
        RfWukongStat stat = null;
        if (slave != null) {
            // Returns the stat only when the private data is an RfWukongInfo. Other device types
            // or missing rfdev data give null rather than a cast failure.
            if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null
                    && slave.rfdev.dev_priv_data instanceof RfWukongInfo) {
                stat = ((RfWukongInfo) slave.rfdev.dev_priv_data).stat;
            }
        }
        return stat;
    }

    public boolean isSupportOrientation() {
        return true;
    }

// /*==================按需改动区=====================*/

    /**
     * 获得更多显示内容
     *
     * @param dev
     * @return SpannableString
     */
    public SpannableString getDevMoreDesc(DevInfo dev) {

        Context context = CLibApplication.getAppContext();
        if (dev != null && dev.is_online && dev.obj_status == 2) {
            RfWukongStat st = getRfWukongStat(dev.handle);
            if (st != null) {

                int colorWhite = context.getResources().getColor(R.color.black_20);
                // Example: room_humi 45.0 gives "room" + temperature + unit + "  hum45%". The
                // words room and hum are later covered by icons.
                String roomTem = "room" + MyUtils.getDisplayTemp(context, st.room_temp) + MyUtils.getTempUintString(context) + "  hum" + (int) st.room_humi + "%";
                SpannableString retText = new SpannableString(roomTem);

                Drawable drawable1 = context.getResources().getDrawable(R.drawable.list_roomteper_icon);
                drawable1.setBounds(0, 0, MyUtils.dip2px(context, 14), MyUtils.dip2px(context, 14));
                Drawable drawable2 = context.getResources().getDrawable(R.drawable.list_hum_icon);
                drawable2.setBounds(0, 0, MyUtils.dip2px(context, 14), MyUtils.dip2px(context, 14));

                // The 14dp room-temperature icon is drawn over the four characters of room.
                retText.setSpan(new ImageSpan(drawable1), 0, "room".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                // The humidity span runs from length minus "hum45%".length() to length minus
                // "45%".length(), which is exactly the three letters of hum. Both lengths must use
                // the same int cast as the text, or the span shifts.
                retText.setSpan(new ImageSpan(drawable2), roomTem.length() - ("hum" + (int) st.room_humi + "%").length(), roomTem.length() - ((int) st.room_humi + "%").length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                return retText;
            }
        }

        // An offline device, an obj_status other than 2, or no stat gives an empty string rather
        // than null.
        return new SpannableString("");
    }

    /**
     * 获得电量是否充足的判断
     *
     * @param dev
     */

    public boolean isPowerFull(DevInfo dev) {
        // The battery is assumed full when no stat exists; only a reading below 15 reports low, so
        // 14 gives false and 15 gives true. dev must not be null.
        boolean ret = true;
        RfWukongStat st = getRfWukongStat(dev.handle);
        if (st != null) {
            //电池模式，小于15
            if (st.battary < 15) {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * 由于某些项目用不了全部的模式，名字的解释也不一样，所以子类也可覆盖里面的mode和fan
     */
    public void resetModeValue(@NonNull RfWukongStat st) {
    }

    /**
     * 设置界面显示开启/关闭
     */
    public boolean isSupportOnoffCheck() {
        return true;
    }

    /**
     * 自动模式支持
     */
    public boolean isSupportAutoMode() {
        return true;
    }

    /**
     * 地址设置支持
     */
    public boolean isSupportAddrSet() {
        return false;
    }

    /**
     * 指示灯常亮常灭
     *
     * @return
     */
    public boolean isSupportLedOpenMode() {
        return false;
    }

    /**
     * 指示灯智能模式
     *
     * @return
     */
    public boolean isSupportLedSmartMode() {
        return true;
    }

    /**
     * 电池比例是否显示
     *
     * @return
     */
    public boolean isSupportBattery() {
        return true;
    }

    // *==========组类型相关函数==============*/

    public boolean isSupportGroup() {
        return true;
    }

    public WuGroup getDevGroup() {
        return WuGroup.GROUP_AIRPLUG_MINI;
    }

    public int getGroupIconRid() {
        return R.drawable.group_icon_mini_wukong;
    }

    public int getGroupNameRid() {
        return R.string.rf_wukong_name;
    }

    public int getDevIconNewRid() {
        return R.drawable.dev_icon_mini_wukong;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_mini_wukong1;
    }

    public boolean isDevOpen(DevInfo dev) {
        if (dev == null || !dev.isDevOnline())
            return false;
        // Offline or null devices count as closed, and so does a missing stat.
        RfWukongStat st = getRfWukongStat(dev.handle);
        return st != null && st.isPowerOn();
    }

    public boolean setDevOpen(DevInfo dev, boolean open) {
        if (dev == null || !dev.isDevOnline())
            return false;
        // Unlike setPower, this bypasses the stat and calls the native IR control directly with
        // byte 0 and 1 or 0 for the requested state; success is a zero return.
        int ret = CLib.ClRfAirIrCtrl(dev.handle, (byte) 0, (byte) (open ? 1 : 0));
        return ret == 0;
    }

    /**
     * The switch attribute matches isDevOpen and setDevOpen, which read and set power.
     */
    public int getDevAttribute() {
        return DEV_ATTR_SWITCH;
    }

    public boolean gotoGroupControlPage(BaseActivity activity, DevInfo dev, Bundle bundle) {
        // Group control opens the panel activity rather than the tab activity used by
        // gotoControlPage.
        gotoSpecificPage(activity, bundle, RFWuKongPanelActivity.class);
        return true;
    }

    /**
     * 联动类型
     *
     * @return
     */
    public int getAppliType() {
        return APPLI_TYPE_TEMP_CONTROL;
    }

    /**
     * 联动动作类型
     *
     * @return
     */
    public int getLnkgType() {
        return LNKG_TYPE_EXECUTOR;
    }

    // *==========逻辑控制相关===================*/
    @Override
    public JSONObject toJsonObject(@NonNull Slave device) {
        RfWukongStat wukongStat = getRfWukongStat(device);
        if (wukongStat != null) {
            JSONObject object = new JSONObject();
            JSONObject[] subControl;
            // Snapshot of the current state: a powered unit records onoff 1 plus temperature,
            // mode, fan and direction, while an off unit records only onoff 0.
            object.put("snapshot", 1);
            object.put("device", "i8");
            if (wukongStat.isPowerOn()) {
                subControl = new JSONObject[] {
                        buildConfig("onoff", 1),
                        LinkageDeviceStatusRevertHelper.buildTempConfig("temp", wukongStat.temp),
                        buildConfig("mode", wukongStat.mode),
                        LinkageDeviceStatusRevertHelper.buildWindConfig("fan", wukongStat.wind),
                        buildConfig("direction", wukongStat.wind_direct),
                };
            } else {
                subControl = new JSONObject[] {buildConfig("onoff", 0)};
            }
            object.put("then_result", buildJsonArray(subControl));
            // The target is identified by dev_info.sn together with the slave's own sn.
            object.put("then_sn", buildSlaveSnJson(device.dev_info.sn, device.sn));
            return object;
        } else {
            // Without a stat, the parent's generic JSON is used.
            return super.toJsonObject(device);
        }
    }

    @Override
    public boolean compareTo(Object objX, Object objY) {
        // Equality is delegated to RfWukongStat.equals. A null argument or a missing stat on objX
        // gives false, while a missing stat on objY is left to equals.
        if (objX == null || objY == null)
            return false;
        RfWukongStat statX = getRfWukongStat((Slave) objX);
        RfWukongStat statY = getRfWukongStat((Slave) objY);
        return statX != null ? statX.equals(statY) : false;
    }
}
