/*
 * DevLabelItem is a serializable row model for the label and device lists, holding a device's
 * handle, serial number, name, counters, alarm flags and prepared display text, all as public
 * fields that callers fill before using the getters. The instance methods turn devAttr, devIsChild
 * and isOpen into swipe-button counts, backgrounds, names, icons and the action to show. The
 * static helpers pick colors and description text from alarm state, online state and the counters.
 * equals and compareTo decide whether two items stand for the same device or group. devInfo and
 * wuDev are read together by getGroupDescType, isDevOnline and compareTo, so those results depend
 * on both being set.
 */
package com.galmevo.linkage.label;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WuGroup;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.io.Serializable;
import java.util.ArrayList;

public class DevLabelItem implements Serializable {

    /**
     * Read by isDevOnline and compareTo; when it is null, isDevOnline returns false and compareTo
     * returns false.
     */
    public DevInfo devInfo = null;
    /**
     * Supplies the device group for getGroupDescType and the matching and comparison logic for
     * compareTo; when it is null, the group description falls back to the online style.
     */
    public WuDev wuDev = null;

    public int handle = 0;          /* 本地句柄 */
    public int subType = 0;         /* 设备主类型 */

    public int extType = 0;         /* 设备子类型 */
    public long sn = 0;            /* 设备sn */
    public String devName = null;   /* 设备名字 */
    public int devIcon = 0;         /* 设备图标 */
    public CharSequence devDesc = null;    //描述性状态
    public boolean isOpen = false;      /* 设备开关状态 */
    public boolean devIsChild = false;  /* 设备是否为子设备 */
    /**
     * Together with openDevNum and totalDevNum, this counter is formatted into the group summary
     * by getDevGroupDesc.
     */
    public int onlineDevNum = 0;
    public int openDevNum = 0;
    public int totalDevNum = 0;
    /**
     * Used by getMainDesc as the count shown when wuDev reports alarm code 1; alarmOtherNum plays
     * the same role for code 3.
     */
    public int alarmLowBatteryNum = 0; /* 电量底数量 */
    public int alarmOtherNum = 0;
    /**
     * Drives every slide getter: 0 gives no buttons, 1 and 4 give open/close, 2 gives
     * defence/offence, and 3 gives the gateway layout with defence and offence buttons; any other
     * value falls through to each getter's default.
     */
    public int devAttr = 0;             /* 设备类型 */
    public boolean devExistLabel = false;
    public boolean selected = false;
    /**
     * Compared with TYPE_GROUP_DEV and TYPE_GROUP_GATE in getMainDescColor to decide which
     * childAlarm codes count as an alarm.
     */
    public byte groupType = 0;
    public byte itemType = 0;
    public byte devType = 0;
    public int devBigIcon = 0;
    public int devIconColor = 0;
    public SpannableStringBuilder devMainContent = null;
    public SpannableString devDescState = null;
    public SpannableString devRealTimeState = null;
    public int devDescStateColor = Color.BLACK;
    /**
     * A nonzero resource id makes getRightImgColor use the upgrade color when there is no alarm.
     */
    public int devRightIconRid = 0;
    public String devRightDesc = null;
    public ArrayList<Long> sns = null;
    public boolean devRightArrowExist = false;
    /**
     * Any nonzero value gives the right-hand image the alarm color, taking precedence over
     * devRightIconRid.
     */
    public int isAlarm = 0;

    /**
     * Alarm code read by getMainDescColor; for device and gateway groups only 2 and 3 change the
     * color, while for other group types any nonzero value does.
     */
    public int childAlarm = 0;


    /**
     * Values for itemType.
     */
    public static final byte TYPE_ITEM_LABEL_LIST = 0;
    public static final byte TYPE_ITEM_DEV_LIST = 1;

    /**
     * Values for groupType; TYPE_GROUP_DEV shares the number 1 with TYPE_ITEM_DEV_LIST, so the two
     * sets must not be compared across fields.
     */
    public static final byte TYPE_GROUP_DEV = 1;
    public static final byte TYPE_GROUP_GATE = 2;

    /**
     * 描述信息为开关设备模式
     */
    public static final byte TYPE_GROUP_DESC_SWITCH = 1;
    /**
     * 描述信息为防区模式
     */
    public static final byte TYPE_GROUP_DESC_DEFENCE = 2;
    /**
     * 描述信息为用电模式
     */
    public static final byte TYPE_GROUP_DESC_POWER = 3;
    /**
     * 默认描述在线状态
     */
    public static final byte TYPE_GROUP_DESC_ONLINE = 4;
    /**
     * 默认设备类型
     */
    public static final byte TYPE_DEV_NORMAL = 0;
    /**
     * 没有被绑定的设备
     */
    public static final byte TYPE_DEV_UNBIND = 1;
    /**
     * 被局域网扫描的配置设备
     */
    public static final byte TYPE_DEV_SCAN_LAN = 2;
    /**
     * 网关设备
     */
    public static final byte TYPE_DEV_GW_DEV = 3;
    /**
     * 网关解绑是已配置设备
     */
    public static final byte TYPE_DEV_DIS_GW_DEV = 4;
    /**
     * 单个单品
     */
    public static final byte TYPE_DEV_SINGLE = 5;

    /**
     * 无滑动
     */
    public static final int SLIDE_NUM_NONE = 0;
    /**
     * 设备列表
     */
    public static final int SLIDE_NUM_CHILD = 1;
    /**
     * 分组列表
     */
    public static final int SLIDE_NUM_GROUP = 2;
    /**
     * 网关
     */
    public static final int SLIDE_NUM_GATEWAY = 3;

    /**
     * Returned only by getDevListSlideNum; these numbers overlap with SLIDE_NUM_GROUP and
     * SLIDE_NUM_GATEWAY, so results from getSlideNum and getDevListSlideNum cannot be compared
     * with each other.
     */
    public static final int SLIDE_DEV_LIST_NONE = 2;

    public static final int SLIDE_DEV_LIST_NORMAL = 3;

    public static final int SLIDE_DEV_LIST_GATEWAY = 4;

    @Override
    public String toString() {
        // Only a subset of fields is printed, so two items with equal strings may still differ in
        // counters or state.
        return "DevLabelItem{" +
                "devMainContent=" + devMainContent +
                ", groupType=" + groupType +
                ", itemType=" + itemType +
                ", devType=" + devType +
                ", devName='" + devName + '\'' +
                ", wuDev=" + wuDev +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        // For null or a non-DevLabelItem, the call falls back to Object identity, which yields
        // false here because o cannot be this.
        if (o == null || !(o instanceof DevLabelItem)) {
            return super.equals(o);
        }
        DevLabelItem item = (DevLabelItem) o;
        // The matching rule follows this item's devIsChild only; the other item's flag is not
        // read, so a.equals(b) and b.equals(a) can differ.
        if (devIsChild) {
            result = (sn == item.sn)
                    && (handle == item.handle);
        } else {
            // Group rows match on either key, e.g. two rows with null names but equal
            // devMainContent text are equal, and a row whose devName is null cannot match on name
            // at all.
            result = (devName != null && devName.equals(item.devName))
                    || (devMainContent != null && devMainContent.equals(item.devMainContent));
        }
        return result;
    }

    public static byte getGrouptypeByGroupId(WuGroup groupType){
        // Any group not listed below keeps the online-count description.
        byte result = DevLabelItem.TYPE_GROUP_DESC_ONLINE;
        switch (groupType){
            case GROUP_GAS:
            case GROUP_INDUCATION:
            case GROUP_SMOKE:
            case GROUP_CH2O:
            case GROUP_CO:
            case GROUP_WATER:
            case GROUP_MEGNETIC:
            case GROUP_DOORLOCK:
            case GROUP_YT_DOORLOCK:
            case GROUP_HUTLON:
                // Sensor and lock groups are summarized by how many are armed, i.e. open, online
                // and total.
                result = DevLabelItem.TYPE_GROUP_DESC_DEFENCE;
                break;
            case GROUP_AIRPLUG:
            case GROUP_AIRPLUG_ENH:
            case GROUP_AIRPLUG_MINI:
            case GROUP_ZHCURTAIN:
            case GROUP_THERMOST:
            case GROUP_LINKON:
            case GROUP_DHX:
            case GROUP_CAMERA:
            case GROUP_HEATING:
                result = DevLabelItem.TYPE_GROUP_DESC_SWITCH;
                break;
            case GROUP_WUNENG:
                // Example: GROUP_WUNENG maps to the power style, which getDevGroupDesc formats
                // with only the open and total counts.
                result = DevLabelItem.TYPE_GROUP_DESC_POWER;
                break;
            default:
                break;
        }
        return result;
    }


    public byte getGroupDescType(){
        // Without wuDev there is no group to map, so the online style is used.
        byte result = DevLabelItem.TYPE_GROUP_DESC_ONLINE;
        if (null != wuDev){
            result =  getGrouptypeByGroupId(wuDev.getDevGroup());
        }
        return result;
    }

    public String getDevGroupDesc(Context context){
        String result = "";
        byte type = getGroupDescType();
        switch (type){
            case DevLabelItem.TYPE_GROUP_DESC_DEFENCE:
                // The format string must take three numeric arguments in the order open, online,
                // total; the switch style below uses the same order.
                result = String.format(context.getString(R.string.label_group_defence_desc), openDevNum, onlineDevNum, totalDevNum);
                break;
            case DevLabelItem.TYPE_GROUP_DESC_ONLINE:
                // The online style passes only the online and total counts.
                result = String.format(context.getString(R.string.label_group_online_desc), onlineDevNum, totalDevNum);
                break;
            case DevLabelItem.TYPE_GROUP_DESC_SWITCH:
                result = String.format(context.getString(R.string.label_group_switch_desc), openDevNum, onlineDevNum, totalDevNum);
                break;
            case DevLabelItem.TYPE_GROUP_DESC_POWER:
                result = String.format(context.getString(R.string.label_group_wuneng_desc), openDevNum, totalDevNum);
                break;
            default:
                break;
        }
        // getGroupDescType returns only the four handled values, so an empty result would only
        // come from a type outside them.
        return result;
    }

    public static String getDevClassicDesc(byte type) {
        String desc = "";
        // The application context is used so the method can stay static and need no Context
        // argument.
        Context appContext = CLibApplication.getAppContext();
        switch (type) {
            case TYPE_GROUP_DESC_DEFENCE:
                desc = appContext.getString(R.string.classic_num_desc_defend);
                break;
            case TYPE_GROUP_DESC_ONLINE:
                desc = appContext.getString(R.string.classic_num_desc_online);
                break;
            case TYPE_GROUP_DESC_SWITCH:
                desc = appContext.getString(R.string.classic_num_desc_open);
                break;
            case TYPE_GROUP_DESC_POWER:
                desc = appContext.getString(R.string.classic_num_desc_wuneng);
                break;
            default:
                // Unknown types fall back to the online text, matching the default in
                // getGrouptypeByGroupId.
                desc = appContext.getString(R.string.classic_num_desc_online);
                break;
        }
        return desc;
    }

    /**
     * 标签分类列表用 获得滑动的数目
     */
    public int getSlideNum() {
        // Example: devAttr 2 on a child row gives SLIDE_NUM_CHILD, the same row as a group gives
        // SLIDE_NUM_GROUP, and devAttr 3 keeps the gateway value whatever devIsChild is.
        int num = SLIDE_NUM_GATEWAY;
        if (0 == devAttr) {
            num = SLIDE_NUM_NONE;
        } else if (3 != devAttr) {
            num = devIsChild ? SLIDE_NUM_CHILD : SLIDE_NUM_GROUP;
        }
        return num;
    }

    /**
     * 标签分类列表用 获得第一按钮的背景
     */
    public int getSlideFirstBg() {
        int bgId = R.drawable.selector_label_slide_open_bg;
        switch (devAttr) {
            case 0:
                bgId = R.drawable.selector_label_slide_open_bg;
                break;
            case 1:
            case 4:
                // Only a child row reflects its own state, e.g. an open child shows the close
                // background; group rows always offer open.
                bgId = devIsChild ?
                        (isOpen ?
                                R.drawable.selector_label_slide_close_bg : R.drawable.selector_label_slide_open_bg) :
                        R.drawable.selector_label_slide_open_bg;
                break;
            case 2:
                // An armed child shows the disarm (offence) background; group rows always offer
                // defence.
                bgId = devIsChild ?
                        (isOpen ?
                                R.drawable.selector_label_slide_offence_bg : R.drawable.selector_label_slide_defence_bg) :
                        R.drawable.selector_label_slide_defence_bg;
                break;
            case 3:
                bgId = R.drawable.selector_label_slide_defence_bg;
                break;
            default:
                break;
        }
        return bgId;
    }

    /**
     * 标签分类列表用 获得第二按钮的背景
     */
    public int getSlideSecordBg() {
        int bgId = R.drawable.selector_label_slide_close_bg;
        switch (devAttr) {
        case 0:
            bgId = R.drawable.selector_label_slide_close_bg;
            break;
        case 1:
        case 4:
            bgId = R.drawable.selector_label_slide_close_bg;
            break;
        case 2:
        case 3:
            // For devAttr 2 a child gets close and a group gets offence; devAttr 3 always gets
            // offence, since the devAttr != 3 test rules it out.
            bgId = devIsChild && devAttr != 3 ?
                    R.drawable.selector_label_slide_close_bg : R.drawable.selector_label_slide_offence_bg;
            break;
        default:
            break;
        }
        return bgId;
    }

    /**
     * 标签分类列表用 获得第三按钮的背景
     */
    public int getSlideThirdBg() {
        return R.drawable.selector_label_slide_bind_bg;
    }

    /**
     * 标签分类列表用 获得第一按钮的描述
     */
    public String getSlideFirstName(Context context) {
        String name = null;
        switch (devAttr) {
        case 0:
            // An empty name is returned for no-button rows, while an unknown devAttr leaves null,
            // so callers must handle both.
            name = "";
            break;
        case 1:
        case 4:
            // Uses the same branching as getSlideFirstBg so that the text and the background stay
            // paired.
            name = devIsChild ? (isOpen ?
                    context.getString(R.string.label_close) : context.getString(R.string.label_open)) :
                    context.getString(R.string.label_open);
            break;
        case 2:
            name = devIsChild ? (isOpen ?
                    context.getString(R.string.label_offence) : context.getString(R.string.label_defence)) :
                    context.getString(R.string.label_defence);
            break;
        case 3:
            name = context.getString(R.string.label_slide_defence);
            break;
        default:
            break;
        }
        return name;
    }

    /**
     * 标签分类列表用 获得第一按钮的图标
     */
    public int getSlideFirstIcon() {
        int iconId = R.drawable.label_open;
        switch (devAttr) {
        case 0:
            iconId = R.drawable.label_open;
            break;
        case 1:
        case 4:
            // Mirrors getSlideFirstBg, e.g. devAttr 1, child and open gives label_close.
            iconId = devIsChild ? (isOpen ?
                    R.drawable.label_close : R.drawable.label_open) :
                    R.drawable.label_open;
            break;
        case 2:
            iconId = devIsChild ? (isOpen ?
                    R.drawable.label_offence : R.drawable.label_defence) :
                    R.drawable.label_defence;
            break;
        case 3:
            iconId = R.drawable.label_defence;
            break;
        default:
            break;
        }
        return iconId;
    }

    /**
     * 标签分类列表用 获得第一按钮的图标颜色
     */
    public int getSlideFirstIconColor(Context context) {
        return context.getResources().getColor(R.color.white);
    }

    /**
     * 标签分类列表用 获得第二按钮的描述
     */
    public String getSlideSecordName(Context context) {
        String name = null;
        // The gateway case is checked before devIsChild, so gateway rows always get the offence
        // text, even child rows.
        if (3 == devAttr) {
            name = context.getString(R.string.label_slide_offence);
        } else {
            if (devIsChild) {
                // Child rows have a single toggle button, so the second button has no text.
                name = "";
            } else {
                switch (devAttr) {
                    case 0:
                        name = "";
                        break;
                    case 1:
                    case 4:
                        name = context.getString(R.string.label_close);
                        break;
                    case 2:
                        name = context.getString(R.string.label_offence);
                        break;
                    // An unknown devAttr leaves the name null.
                    default:
                        break;
                }
            }
        }
        return name;
    }

    /**
     * 标签分类列表用 获得第三按钮的描述
     */
    public String getSlideThirdName(Context context) {
        return context.getString(R.string.label_slide_bind);
    }

    /**
     * 标签分类列表用 获得第二按钮的图标
     */
    public int getSlideSecordIcon() {
        int iconId = R.drawable.label_close;
        switch (devAttr) {
        case 0:
            iconId = R.drawable.label_close;
            break;
        case 1:
        case 4:
            // Both branches pick the same icon, so devIsChild does not affect the result here.
            iconId = devIsChild ? R.drawable.label_close : R.drawable.label_close;
            break;
        case 2:
        case 3:
            // Same rule as getSlideSecordBg, so the icon matches that button's background.
            iconId = devIsChild && devAttr != 3 ? R.drawable.label_close : R.drawable.label_offence;
            break;
        default:
            break;
        }
        return iconId;
    }

    /**
     * 标签分类列表用 获得第三按钮的图标
     */
    public int getSlideThirdIcon() {
        return R.drawable.label_all_bind;
    }

    /**
     * 标签分类列表用 获得第二按钮的图标颜色
     */
    public int getSlideSecordIconColor(Context context) {
        return context.getResources().getColor(R.color.white);
    }

    /**
     * 标签分类列表用 获得第三按钮的图标颜色
     */
    public int getSlideThirdIconColor(Context context) {
        return context.getResources().getColor(R.color.white);
    }

    /**
     * 标签分类 获得滑动的数目
     */
    public int getDevListSlideNum() {
        // Any devAttr other than 0 or 3, including unknown values, gets the normal button count.
        int num = SLIDE_DEV_LIST_NORMAL;

        if(devAttr == 0){
            num = SLIDE_DEV_LIST_NONE;

        } else if(devAttr == 3){
            num = SLIDE_DEV_LIST_GATEWAY;
        }
        return num;
    }

    public int getDevGroupSlideNum() {
        int num = SLIDE_NUM_NONE;

        // Unlike getSlideNum, devIsChild is not read, and values outside 1 to 4 give
        // SLIDE_NUM_NONE.
        if(devAttr == 3){
            num = SLIDE_NUM_GATEWAY;

        } else if(devAttr == 2){
            num = SLIDE_NUM_GROUP;
        }else if (devAttr == 1 || devAttr == 4){
            num = SLIDE_NUM_GROUP;
        }

        return num;
    }

    /**
     * Returns the action the button would perform, which is the opposite of the current state,
     * e.g. an open switch yields CLOSE and an armed sensor yields OFFENCE.
     */
    public SlideType getCurShowType(){
        SlideType result = SlideType.NONE ;

        switch (devAttr) {
            case 0:
                result = SlideType.NONE ;
                break;
            case 1:
            case 4:
                result = isOpen ? SlideType.CLOSE : SlideType.OPEN;
                break;
            case 2:
                result = isOpen ? SlideType.OFFENCE : SlideType.DEFENCE;
                break;
            // devAttr 3 and unknown values yield NONE.
            default:
                break;
        }
        return  result;
    }


    /**
     * Single-device actions come first; the _ALL values and EDIT and DELETE are whole-list actions
     * that getCurShowType does not return.
     */
    public enum SlideType{
        NONE,
        OPEN,
        CLOSE,
        DEFENCE,
        OFFENCE,
            //所有的类型
        OPEN_ALL,
        CLOSE_ALL,
        DEFENCE_ALL,
        OFFENCE_ALL,
        BIND_ALL,
        EDIT,
        DELETE
    }


    /**
     * Checks run in this order: isAll, missing devInfo, an alarm reported by the device type, all
     * online, and finally per-device online state; the first check that matches decides the color.
     */
    public static int getMainIconColor(Context context, DevLabelItem label, DevInfo devInfo, boolean isAll){
        int result ;
        if (isAll){
            result = context.getResources().getColor(R.color.main_color);
        }else{
            if(devInfo == null){
                result = context.getResources().getColor(R.color.dev_unbind_offline_error);
            }else{
                // The device-type object is looked up from devInfo through the shared callback and
                // may be null, in which case the alarm check is skipped.
                WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
                if(wuDev != null && wuDev.hasAlarm(devInfo) != 0){
                    result = context.getResources().getColor(R.color.alarm_color_4);
                }else{
                    if(devInfo.isDevAllOnline()){
                        result = context.getResources().getColor(R.color.main_color);
                    }else{
                        if(devInfo.is_slave){
                            // For slaves, obj_status 2 counts as online, the same rule as
                            // isDevOnline.
                            if(devInfo.obj_status == 2){
                                return context.getResources().getColor(R.color.main_color);
                            } else if(devInfo.obj_status == 0){
                                return context.getResources().getColor(R.color.dev_unbind_offline_error);
                            }
                        }else if(devInfo.is_online){
                            return context.getResources().getColor(R.color.main_color);
                        }
                        // Reached for a slave whose obj_status is neither 2 nor 0, or for a
                        // non-slave that is offline.
                        result = context.getResources().getColor(R.color.dev_unbind_offline_error);
                    }
                }
            }
        }
        return result;
    }


    public static int getMainDescColor(Context context, DevLabelItem label){
        int result = context.getResources().getColor(R.color.black_85);
        if(label.groupType == TYPE_GROUP_DEV || label.groupType == TYPE_GROUP_GATE){
            // In device and gateway groups only codes 2 and 3 mark the text as an alarm; a code of
            // 1 keeps the default color.
            if(label.childAlarm == 3 ||
                    label.childAlarm == 2){
                result = context.getResources().getColor(R.color.alarm_color_4);
            }
        }else{
            if(label.childAlarm != 0){
                result = context.getResources().getColor(R.color.alarm_color_4);
            }
        }
        return result;
    }

    public static int getRightImgColor(Context context, DevLabelItem label){
        int result ;
        if(label == null){
            // A null label returns 0 rather than a resource color, so callers get a fully
            // transparent ARGB value.
            return 0;
        }
        if(label.isAlarm != 0){
            result = context.getResources().getColor(R.color.alarm_color_4);
        }else{
            if (label.devRightIconRid != 0){
                result = context.getResources().getColor(R.color.upgrade);
            }else{
                result = context.getResources().getColor(R.color.black_85);
            }
        }
        return result;
    }

    public static SpannableString getMainDesc(Context context, DevLabelItem label, WuDev wuDev, DevInfo devInfo){
        // Starts from the device type's own description; alarm codes 1, 2 and 3 replace it below,
        // and any other code keeps it.
        SpannableString result = wuDev != null ? wuDev.getDevMainDesc(devInfo) : null;
        if(wuDev !=null){
            int alarm = wuDev.hasAlarm(devInfo);
            if(alarm == 3){
                //这个用来显示普通报警
                if(label.alarmOtherNum > 0){
                    // Example: alarmOtherNum 2 gives the text 2 followed by the alarm_num_desc
                    // string.
                    result = new SpannableString(label.alarmOtherNum + context.getString(R.string.alarm_num_desc));
                }else{
                    result = new SpannableString(context.getString(R.string.alarm_desc));
                }
            }else if(alarm == 1){
                //这用来显示电量低
                if(label.alarmLowBatteryNum > 0){
                    result = new SpannableString(label.alarmLowBatteryNum + context.getString(R.string.alarm_num_desc));
                }else{
                    result = new SpannableString(context.getString(R.string.alarm_batteraylow_desc));
                }
            }else if(alarm == 2){
                //用来显示自定义报警
                result = label.devDescState;
            }
        }
        return result;
    }

    public boolean isDevOnline(){
        boolean result = false;
        if(devInfo != null){
            if(devInfo.is_slave){
                // Slaves are online only when obj_status is 2; other devices use is_online.
                result = devInfo.obj_status == 2;
            }else{
                result = devInfo.is_online;
            }
        }
        return result;
    }

    /**
     * Returns whether the two items match rather than an ordering, so it cannot serve as a
     * Comparable comparison.
     */
    public boolean compareTo(DevLabelItem o) {
        boolean result = false;
        // Both items need devInfo and wuDev and the same slave flag; this check runs first, so
        // even the same object with a null devInfo returns false.
        if(o == null || o.devInfo == null || o.wuDev == null
                || (this.devInfo == null || this.wuDev == null)
                || this.devInfo.is_slave != o.devInfo.is_slave){
            return result;
        }

        // Equal serial numbers count as a match without consulting the device type.
        if(this == o || (this.sn == o.sn)){
            return true;
        }

        // The other item must belong to this item's device type, judged by its subType and
        // extType, before a detailed comparison is made.
        if(this.wuDev.isMyDev(o.subType, o.extType)){
            if(this.devInfo.is_slave){
                // Slaves are compared through their Slave records, which are looked up by handle,
                // so the handles must be current.
                Slave mainSlave = MyUtils.getSlaveBySlaveHandle(this.handle, false);
                Slave slave = MyUtils.getSlaveBySlaveHandle(o.handle, false);
                result = this.wuDev.compareTo(mainSlave, slave);
            }else{
                 result = this.wuDev.compareTo(this.devInfo, o.devInfo);
            }
        }
        return result;
    }

}
