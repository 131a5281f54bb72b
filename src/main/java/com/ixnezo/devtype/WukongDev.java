/*
 * Supplies what the app needs to show and drive air-plug devices: list text, colours, icons,
 * navigation targets, power control, alarm messages and a linkage JSON snapshot. Most methods read
 * the live state in DevInfo.airPlug. When that object is null or the device is offline, they fall
 * back to the WuDev implementation or return a neutral value. Power changes go to the native
 * CLib.ClSaAirCtrlPower call with the device handle, where a return of 0 means success. The static
 * helpers getAirDev and buildListStatusDesc can be called without an instance.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.AirPlugAlarmInfo;
import com.ixnezo.clib.AirPlugHistoryItem;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevErrItem;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.galmevo.airplug.AirPlugTabActivity;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketEditInfoActivity;
import com.galmevo.airplug.WuKongActivity;
import com.galmevo.linkage.datas.LinkageDeviceStatusRevertHelper;

import java.util.ArrayList;

/**
 * 悟空设备
 *
 */
public class WukongDev extends WuDev {

    /**
     * Forwards the cid list and model names to WuDev; the other constructor also passes combinIds.
     */
    public WukongDev(int[] cids, ArrayList<String> model_names) {
        super(cids, model_names);
    }

    public WukongDev(int[] cids, int[][] combinIds, ArrayList<String> model_names) {
        super(cids, combinIds, model_names);
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.slave_808;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.air_plug_list_icon;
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
    public int getCategoryColor(Context ctx) {
        // Returns a resolved colour value rather than a resource id, so callers can apply it
        // directly.
        return ctx.getResources().getColor(R.color.dev_category_wukong);
    }

    @Override
    public void gotoControlPage(BaseActivity ctx, Bundle bundle) {
        UIHelper.showAirPlugControlPage(ctx, bundle);
    }

    @Override
    public void gotoSmartconfigNextPage(BaseActivity ctx, Bundle bundle) {
        // Copies every extra from the incoming bundle onto the intent for
        // SmartSocketEditInfoActivity, started from the given activity.
        Intent tmp = new Intent();
        tmp.putExtras(bundle);
        tmp.setClass(ctx, SmartSocketEditInfoActivity.class);
        ctx.startActivity(tmp);
    }

    @Override
    public boolean checkData(DevInfo dev) {
        // Data counts as ready once airPlug has been filled in; online state is not checked here.
        return dev.airPlug != null;
    }

    @Override
    public SpannableStringBuilder getDevDescTextAndColor(Context ctx, DevInfo dev) {
        // 调用父类方法获取描述信息
        SpannableStringBuilder tmp = super.getDevDescTextAndColor(ctx, dev);
        // WuDev returns null when it has no text of its own for this state. Only then is the text
        // built here, with getDevDescColor applied over its whole length.
        if (tmp == null) {
            StringBuffer sb = new StringBuffer();
            String text = getDevDescText(ctx, dev);
            sb.append(text);
            int len = sb.length();
            tmp = new SpannableStringBuilder(sb);
            CharacterStyle style = null;
            int color = getDevDescColor(ctx, dev);
            style = new ForegroundColorSpan(color);
            tmp.setSpan(style, 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return tmp;
    }

    @Override
    public SpannableString getDevMainDesc(DevInfo dev) {
        SpannableString tmp;
        // Online devices with state show the mode text without the indoor reading (showRoomTmp
        // false); anything else uses the WuDev text.
        if (dev.is_online && dev.airPlug != null) {
            String str = buildListStatusDesc(CLibApplication.getAppContext(), dev.airPlug.onoff, dev.airPlug.mode,
                    dev.airPlug.temp, dev.airPlug.room_temp, false);
            tmp = new SpannableString(str);
        } else {
            tmp = super.getDevMainDesc(dev);
        }
        return tmp;
    }

    @Override
    public SpannableString getDevMoreDesc(DevInfo dev) {
        Context context = CLibApplication.getAppContext();
        SpannableString tmp = null;
        // Builds "room " plus the display temperature and unit. An ImageSpan over indices 0 to 4
        // then draws list_roomteper_icon in place of the word "room". Offline or stateless devices
        // get an empty string, never null.
        if (dev != null && dev.is_online && dev.airPlug != null) {
            context.getResources().getColor(R.color.black_20);
            String str = "room " + MyUtils.getDisplayTemp(context, dev.airPlug.room_temp)
                    + MyUtils.getTempUintString(context);
            tmp = new SpannableString(str);
            Drawable drawable = context.getResources().getDrawable(R.drawable.list_roomteper_icon);
            // ImageSpan sizes itself from the drawable bounds, so they are set to 14dp converted
            // to pixels for the current density.
            drawable.setBounds(0, 0, MyUtils.dip2px(context, 14), MyUtils.dip2px(context, 14));
            ImageSpan imgSpan = new ImageSpan(drawable);
            tmp.setSpan(imgSpan, 0, "room".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        } else {
            String str = "";
            tmp = new SpannableString(str);
        }
        return tmp;
    }

    @Override
    public int getDevDescColor(Context ctx, DevInfo dev) {
        // color holds a colour resource id, and 0 marks that no specific state applies.
        int color = 0;
        // A logged-in, online device maps to green when powered on, and to read_gray when off or
        // when airPlug is null.
        if (dev.is_login && dev.is_online) {
            if (dev.airPlug != null && dev.airPlug.onoff) {
                color = R.color.green;
            } else {
                color = R.color.read_gray;
            }
        }
        // 当color不为0时表示使用自定义颜色
        if (color == 0) {
            // 获取默认状态颜色
            color = getDevCommStatusColor(dev);
        }
        // Both branches yield a resource id, so getDevCommStatusColor must return an id, which is
        // resolved to a colour value here.
        return ctx.getResources().getColor(color);
    }

    @Override
    public String getDevDescText(Context context, DevInfo dev) {
        String str;

        // Three cases. Panel type 0 gets the full mode text plus indoor temperature. Any other
        // panel type shows only on or off plus indoor temperature. Offline devices, or those
        // without airPlug, defer to WuDev.
        if (dev.is_online && dev.airPlug != null && dev.airPlug.current_pan_type == 0) {
            AirPlug airPlug = dev.airPlug;
            str = buildListStatusDesc(context, airPlug.onoff, airPlug.mode,
                    airPlug.temp, airPlug.room_temp, true);
        } else if (dev.is_online && dev.airPlug != null && dev.airPlug.current_pan_type != 0) {
            // The display temperature is substituted into the v3_list_indoor_temp pattern, with
            // the unit string appended to the pattern before formatting.
            String roomTmpStr = String.format(context.getString(R.string.v3_list_indoor_temp)
                    + MyUtils.getTempUintString(context), MyUtils.getDisplayTemp(context, dev.airPlug.room_temp));
            if (dev.airPlug.onoff) {
                str = context.getString(R.string.plug_power_on) + roomTmpStr;
            } else {
                str = context.getString(R.string.v3_board_power_down) + roomTmpStr;
            }
        } else {
            // 调用父类方法获取默认描述
            str = super.getDevDescText(context, dev);
        }
        return str;
    }

    @Override
    public boolean isSubDevInfoValid(DevInfo dev) {
        return dev.airPlug != null;
    }

    @Override
    public Object getSubDevInfo(DevInfo dev) {
        // Hands back the same airPlug object that the API getters below return, or null when it is
        // absent.
        return isSubDevInfoValid(dev) ? dev.airPlug : null;
    }

    @Override
    public ElecApi getElecApi(DevInfo dev) {
        // AirPlug serves as both the electricity and the timer API; the result is null when
        // airPlug is missing, so callers must check.
        return dev.airPlug;
    }

    @Override
    public TimerApi getTimerApi(DevInfo dev) {
        return dev.airPlug;
    }

    @Override
    public int getDevListTabColorRid() {
        return R.color.tab_color_wukong;
    }

    @Override
    public boolean setPower(DevInfo dev, boolean on) {
        // Sends the command without checking online state, unlike setDevOpen; the result is true
        // only when the native call returns 0.
        return CLib.ClSaAirCtrlPower(dev.handle, on) == 0;
    }

    @Override
    public void setPowerEffect(SoundUtls soundUtls, boolean on) {
        // Sound index 3 plays when turning on and index 2 when turning off.
        if (on) {
            soundUtls.playSound(3);
        } else {
            soundUtls.playSound(2);
        }
    }

    @Override
    public int getPowerStat(DevInfo dev) {
        // Encoding: 0 when on, 1 when off, 2 when airPlug is null; the on/off part matches
        // mapOnoffToJson.
        int stat;
        if (dev.airPlug != null) {
            stat = dev.airPlug.onoff ? 0 : 1;
        } else {
            stat = 2;
        }
        return stat;
    }

    @Override
    public int getRealDeviceType() {
        // The plain device reports 0; WukongENHDev overrides this with 1.
        return 0;
    }

    /**
     * 获取设备信息对象
     *
     * @param bLocal 为 true 时通过 CLib 直接查找设备，否则通过用户查找主设备
     * @param hdl    句柄
     * @return 设备信息，未找到时为 null
     */
    public static DevInfo getAirDev(boolean bLocal, int hdl) {
        DevInfo airDev = null;
        // A local lookup goes straight to CLib, calling UserLookup before DevLookup on the same
        // handle. Otherwise the handle identifies a user, and that user's master device is
        // returned, or null if no user matches.
        if (bLocal) {
            CLib.UserLookup(hdl);
            airDev = CLib.DevLookup(hdl);
        } else {
            UserInfo user = UserManager.sharedUserManager().findUserByHandle(hdl);
            if (user != null) {
                airDev = user.getMasterDeviceInfo();
            }
        }
        return airDev;
    }

    public static AirPlug getAirPlug(DevInfo airDev) {
        // airDev must be non-null; the returned AirPlug itself may be null.
        return airDev.airPlug;
    }

    /**
     * 获取列表显示的设备状态 描述信息
     */
    public static String buildListStatusDesc(Context context, boolean checked, int mode, int tmp, int roomTmp, boolean showRoomTmp) {
        String ret;
        // Unchecked means powered off, so mode and target temperature are ignored and only the
        // power-down text is used.
        if (checked) {
            // Only modes 1 and 4 append the target temperature; modes 0, 2 and 3 show just their
            // label, and any other code yields "Error". Example: checked with mode 1 gives the
            // eq_air_btn_cold text, a space, the display temperature and the unit.
            switch (mode) {
                case 0:
                    ret = context.getResources().getString(R.string.eq_air_btn_auto);
                    break;
                case 1:
                    StringBuffer sb = new StringBuffer(context.getResources().getString(R.string.eq_air_btn_cold));
                    sb.append(" ").append(MyUtils.getDisplayTemp(context, tmp)).append(MyUtils.getTempUintString(context));
                    ret = sb.toString();
                    break;
                case 2:
                    ret = context.getResources().getString(R.string.eq_air_btn_hum);
                    break;
                case 3:
                    ret = context.getResources().getString(R.string.eq_air_btn_wind);
                    break;
                case 4:
                    sb = new StringBuffer(context.getResources().getString(R.string.eq_air_btn_hot));
                    sb.append(" ").append(MyUtils.getDisplayTemp(context, tmp)).append(MyUtils.getTempUintString(context));
                    ret = sb.toString();
                    break;
                default:
                    ret = "Error";
                    break;
            }
        } else {
            ret = context.getString(R.string.v3_board_power_down);
        }
        // The indoor reading is appended in both the on and off cases, directly after the
        // preceding text with no separator.
        if (showRoomTmp) {
            String str = String.format(context.getString(R.string.v3_list_indoor_temp) + MyUtils.getTempUintString(context), MyUtils.getDisplayTemp(context, roomTmp));
            ret += str;
        }

        return ret;
    }

    @Override
    public JSONObject toJsonObject(@NonNull final DevInfo dev) {
        JSONObject obj = null;
        // Without airPlug there is no state to capture, so WuDev builds the object instead.
        if (null != dev.airPlug) {
            AirPlug airPlug = dev.airPlug;
            obj = new JSONObject();
            // The object marks a state snapshot for device "wukong", listing actions under
            // then_result and the target serial under then_sn.
            obj.put("snapshot", 1);
            obj.put("device", "wukong");
            // When on, the snapshot records power, temperature, mode, fan and wind direction.
            // Temperature and fan go through LinkageDeviceStatusRevertHelper, while the rest are
            // stored as raw values. When off, only onoff = 1 is stored.
            if (airPlug.onoff) {
                obj.put("then_result",
                        buildJsonArray(new JSONObject[]{
                                buildConfig("onoff", mapOnoffToJson(true)),
                                LinkageDeviceStatusRevertHelper.buildTempConfig("temp", airPlug.temp),
                                buildConfig("mode", airPlug.mode),
                                LinkageDeviceStatusRevertHelper.buildWindConfig("fan", airPlug.wind),
                                buildConfig("direction", airPlug.wind_direct)
                        })
                );
            } else {
                obj.put("then_result",
                        buildJsonArray(new JSONObject[]{
                                buildConfig("onoff", mapOnoffToJson(false))
                        })
                );
            }
            // then_sn is a one-element array holding this device's serial number.
            obj.put("then_sn", buildJsonArray(new long[]{dev.sn}));
        } else {
            obj = super.toJsonObject(dev);
        }
        return obj;
    }

    /**
     * 0=on，1=off
     */
    private int mapOnoffToJson(boolean onoff) {
        return onoff ? 0 : 1;
    }

    /* 历史记录页面设置 */
    @Override
    public Class<?> getHistoryActivity() {
        return AirPlugTabActivity.class;
    }

    @Override
    public String getDevCommAlarmMsg(Context ctx, DevErrItem item) {
        // AirPlugAlarmInfo is built from err_data, and any non-zero onoff value counts as powered
        // on.
        AirPlugAlarmInfo info = new AirPlugAlarmInfo(item.err_data);
        String msg = buildAlarmStatusDesc(ctx, info.onoff == 0 ? false : true,
                info.mode, info.temp) + " ";
        // Types 11 to 17 append a cause after the state text and its trailing space. Types 18 and
        // 19 replace the whole message, dropping the state. Any other type returns the state text
        // with the trailing space still attached.
        switch (item.err_type) {
            case 11:
                msg += ctx.getString(R.string.airplug_alarm_timer);
                break;
            case 12:
                msg += ctx.getString(R.string.airplug_alarm_remote);
                break;
            case 13:
                msg += ctx.getString(R.string.airplug_alarm_smart_temp);
                break;
            case 14:
                msg += ctx.getString(R.string.airplug_alarm_smart_curve);
                break;
            case 15:
                msg += ctx.getString(R.string.airplug_alarm_smart_off);
                break;
            case 16:
                msg += ctx.getString(R.string.airplug_alarm_smart_on);
                break;
            case 17:
                msg += ctx.getString(R.string.airplug_alarm_recover_state);
                break;
            case 18:
                msg = ctx.getString(R.string.airplug_alarm_client_phone);
                break;
            case 19:
                msg = ctx.getString(R.string.airplug_alarm_linkage);
                break;
            default:
                break;
        }
        return msg;
    }

    /**
     * When on, builds power-on text, a separator, the mode label, another separator, then the
     * temperature with unit. A mode outside 0 to 4 adds no label, leaving the two separators
     * adjacent. When off, only the power-down text is returned.
     */
    public String buildAlarmStatusDesc(Context context, boolean checked, byte mode, byte tmp) {
        String ret;
        if (checked) {
            StringBuffer sb = new StringBuffer(context.getResources().getString(R.string.v3_board_power_on));
            sb.append(context.getResources().getString(R.string.dev_alarm_sign));
            switch (mode) {
                case 0:
                    sb.append(context.getResources().getString(R.string.airplug_alarm_auto));
                    break;
                case 1:
                    sb.append(context.getResources().getString(R.string.airplug_alarm_cold));
                    break;
                case 4:
                    sb.append(context.getResources().getString(R.string.airplug_alarm_hot));
                    break;
                case 2:
                    sb.append(context.getResources().getString(R.string.airplug_alarm_hum));
                    break;
                case 3:
                    sb.append(context.getResources().getString(R.string.airplug_alarm_wind));
                    break;
            }
            sb.append(context.getResources().getString(R.string.dev_alarm_sign));
            sb.append(MyUtils.getDisplayTemp(context, tmp)).append(MyUtils.getTempUintString(context));
            ret = sb.toString();
        } else {
            ret = context.getString(R.string.v3_board_power_down);
        }

        return ret;
    }

    @Override
    public Class<?> getHistoryClass() {
        return AirPlugHistoryItem.class;
    }

    @Override
    public boolean isSupportGroup() {
        return true;
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_AIRPLUG;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_wukong;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.slave_808;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_wukong;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_wukong1;
    }

    @Override
    public boolean isDevOpen(DevInfo dev) {
        // The ternary binds after the && chain: onoff is read only when dev is non-null, online
        // and has airPlug; otherwise the result is false.
        return dev != null && dev.isDevOnline() && dev.airPlug != null ? dev.airPlug.onoff : false;
    }

    @Override
    public boolean setDevOpen(DevInfo dev, boolean isOpen) {
        // Null or offline devices are rejected before any native call, and success requires
        // ClSaAirCtrlPower to return 0.
        if (dev != null && dev.isDevOnline()) {
            int ret = CLib.ClSaAirCtrlPower(dev.handle, isOpen);
            if (ret == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getDevAttribute() {
        return DEV_ATTR_SWITCH;
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity ctx, DevInfo dev, Bundle bundle) {
        // Always opens WuKongActivity and reports the navigation as handled.
        gotoSpecificPage(ctx, bundle, WuKongActivity.class);
        return true;
    }

    @Override
    public int getAppliType() {
        return APPLI_TYPE_TEMP_CONTROL;
    }

    @Override
    public int getLnkgType() {
        return LNKG_TYPE_EXECUTOR;
    }

    private boolean isWindowAirplug(DevInfo dev) {
        return dev != null && dev.airPlug != null
                && dev.airPlug.current_pan_type == 1;
    }

    @Override
    public boolean compareTo(Object oi1, Object oi2) {
        // Despite the name this is no ordering. It returns true only when both arguments are
        // non-null, the first has airPlug, and that equals the second's airPlug under
        // AirPlug.equals. Arguments that are not DevInfo throw ClassCastException.
        if ((oi1 != null && oi2 != null)) {
            AirPlug ap1 = ((DevInfo) oi1).airPlug;
            AirPlug ap2 = ((DevInfo) oi2).airPlug;
            return ap1 != null ? ap1.equals(ap2) : false;
        }
        return false;
    }

    @Override
    public boolean isSupportSetPower() {
        return true;
    }
}
