/*
 * Describes a curtain motor device type for the device list, groups and control pages. Description
 * text, open state and the control page choice read the motor state that
 * ZhCurtainDevUtils.getMotorInfo returns for the device handle. JSON export and comparison read
 * the ZhMotorInfo stored in the UDP device_info instead. Power switching is not supported; opening
 * and closing go through CLib.ClZhclSetStatus.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.ZhMotorInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainControlActivity;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainDevUtils;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainTabActivity;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainTypeSelectActivity;

import java.util.ArrayList;

public class ZhCurtainDev extends WuDev {

    protected ZhCurtainDev(int[] attr, ArrayList<String> list_ios) {
        super(attr, list_ios);
    }

    public ZhCurtainDev(int[] appliance_uis, int[][] pids, ArrayList<String> images) {
        super(appliance_uis, pids, images);
    }

    /**
     * Power is not supported: setPower always returns false, getPowerStat always returns 0 and
     * isSupportSetPower returns false, so opening and closing go through setDevOpen.
     */
    @Override
    public boolean setPower(DevInfo info, boolean isOn) {
        return false;
    }

    @Override
    public int getPowerStat(DevInfo dev) {
        return 0;
    }

    @Override
    public int getDevDescColor(Context ctx, DevInfo info) {
        // The color depends only on communication status, never on the curtain position.
        return ctx.getResources().getColor(getDevCommStatusColor(info));
    }

    @Override
    public String getDevDescText(Context ctx, DevInfo info) {
        StringBuffer line = new StringBuffer();
        // An online device with motor info maps its percent to text: 0 gives the closed text, 100
        // the fully open text, and any other value the open text plus the number and "%" (45 gives
        // the open label followed by "45%"). Other cases use the base text.
        if (info.isDevOnline()) {

            ZhMotorInfo zhcl = ZhCurtainDevUtils.getMotorInfo(info.handle);
            if (zhcl != null) {

                byte percent = zhcl.percent;
                if (percent == 0) {
                    line.append(ctx.getString(R.string.curtain_dev_desc_close));
                } else if (percent == 100) {
                    line.append(ctx.getString(R.string.curtain_dev_desc_full_open));
                } else {
                    line.append(ctx.getString(R.string.curtain_dev_desc_open) + (int) percent + "%");
                }

            } else {
                line.append(super.getDevDescText(ctx, info));

            }
        } else {
            line.append(super.getDevDescText(ctx, info));
        }

        return line.toString();
    }

    @Override
    public SpannableStringBuilder getDevDescTextAndColor(Context ctx, DevInfo dev) {
        // A non-null base builder wins; otherwise the text is built by the same percent rules as
        // getDevDescText, and one color span covers all of it in both the online and offline
        // branches.
        SpannableStringBuilder ssb = super.getDevDescTextAndColor(ctx, dev);
        if (ssb == null) {
            ssb = new SpannableStringBuilder();

            if (dev.is_online) {
                ZhMotorInfo zhcl = ZhCurtainDevUtils.getMotorInfo(dev.handle);
                if (zhcl != null) {


                    // These motor fields are logged every time the description is built for an
                    // online device with motor info.
                    Log.Activity.d("sn:" + dev.sn);
                    Log.Activity.d("motor.index:" + zhcl.index);
                    Log.Activity.d("motor.type:" + zhcl.type);
                    Log.Activity.d("motor.status" + zhcl.status);
                    Log.Activity.d("motor.magic:" + zhcl.magic);
                    Log.Activity.d("motor.percent:" + zhcl.percent);


                    byte percent = zhcl.percent;
                    if (percent == 0) {
                        ssb.append(ctx.getString(R.string.curtain_dev_desc_close));
                    } else if (percent == 100) {
                        ssb.append(ctx.getString(R.string.curtain_dev_desc_full_open));
                    } else {
                        ssb.append(ctx.getString(R.string.curtain_dev_desc_open) + (int) percent + "%");
                    }

                } else {
                    ssb.append(super.getDevDescText(ctx, dev));
                }
                ssb.setSpan(new ForegroundColorSpan(getDevDescColor(ctx, dev)), 0,
                        ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            } else {
                ssb.append(super.getDevDescText(ctx, dev));
                ssb.setSpan(new ForegroundColorSpan(getDevDescColor(ctx, dev)), 0,
                        ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return ssb;
    }

    @Override
    public void gotoSmartconfigNextPage(BaseActivity ctx, Bundle data) {
        // Only the list title is added, as "slave_dev_name", before opening EplugModInfoActivity;
        // unlike gotoControlPage, no motor info is read.
        data.putString("slave_dev_name", ctx.getString(R.string.curtain_dev_list_title));
        Intent it = new Intent(ctx, EplugModInfoActivity.class);
        it.putExtras(data);
        ctx.startActivity(it);
    }

    @Override
    public boolean checkData(DevInfo devInfo) {
        // Data counts as ready exactly when the base class finds the sub-device info valid.
        return super.isSubDevInfoValid(devInfo);
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.curtain_dev_list_title;
    }

    @Override
    public int getDevIconRid() {

        return (R.drawable.img_rf_curtain);
    }

    @Override
    public int getUpgradeTipRid() {
        return R.string.v3_dev_upgrate_desc;
    }

    @Override
    public boolean isSupportSetPower() {
        return false;
    }

    @Override
    public int getCategoryColor(Context context) {
        return context.getResources().getColor(R.color.main_color);
    }

    @Override
    public void gotoControlPage(BaseActivity ctx, Bundle data) {
        // When getMotorInfo returns null for the handle, no page is opened at all.
        int handle = data.getInt("handle");
        ZhMotorInfo zhcl = ZhCurtainDevUtils.getMotorInfo(handle);
        if (zhcl != null) {
            if (zhcl.type == 0 || zhcl.type == 1) {
                //type为正逆窗帘类型,跳转到控制界面
                UIHelper.showPage(ctx, ZhCurtainTabActivity.class, data);
            } else {
                //type缺省,跳转到选择页面
                UIHelper.showPage(ctx, ZhCurtainTypeSelectActivity.class, data);
            }
        }
    }

    @Override
    public int getLnkgType() {
        return LNKG_TYPE_EXECUTOR;
    }

    @Override
    public int getDevListTabColorRid() {
        return R.color.tab_color_def;
    }


    /**
     * Returns null when any level of the chain is missing; the cast requires device_info to be a
     * ZhMotorInfo.
     */
    private static ZhMotorInfo getWifiMotorInfo(DevInfo devInfo) {
        if (devInfo == null || devInfo.com_udp_info == null || devInfo.com_udp_info.device_info == null) {
            return null;
        }
        return (ZhMotorInfo) devInfo.com_udp_info.device_info;
    }

    @Override
    public JSONObject toJsonObject(DevInfo devInfo) {
        // The export holds "device", a "then_result" array with one percent config and a "then_sn"
        // array with the serial; without motor info the base JSON is returned.
        ZhMotorInfo wifiMotorInfo = getWifiMotorInfo(devInfo);
        if (null != wifiMotorInfo) {
            JSONObject ja = new JSONObject();
            ja.put("device", "ZH curtain");
            ja.put("then_result", buildJsonArray(new JSONObject[]{buildConfig("percent", wifiMotorInfo.percent)}));
            ja.put("then_sn", buildJsonArray(new long[]{devInfo.sn}));
            return ja;
        } else {
            return super.toJsonObject(devInfo);
        }
    }

    private int mapOnoffToJson(byte value) {
        return value == 0 ? 0 : 1;
    }

    private int mapPercentToJsonOnoff(byte value) {
        return value > 50 ? 0 : 1;
    }

    @Override
    public boolean isSupportGroup() {
        return true;
    }

    @Override
    public boolean compareTo(Object a, Object b) {
        // Returns false when either argument is null or the first has no motor info; otherwise the
        // result comes from ZhMotorInfo.equals, and the second motor may be null.
        if (a == null || b == null) {
            return false;
        }

        ZhMotorInfo motorA = getWifiMotorInfo((DevInfo) a);
        ZhMotorInfo motorB = getWifiMotorInfo((DevInfo) b);

        if (motorA == null) {
            return false;
        }
        return motorA.equals(motorB);
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_ZHCURTAIN;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_curtain;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.curtain_dev_list_title;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_curtain;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_curtain1;
    }

    @Override
    public boolean isDevOpen(DevInfo info) {
        boolean isOpen = false;
        if (info != null) {
            ZhMotorInfo minfo = ZhCurtainDevUtils.getMotorInfo(info.handle);
            if (minfo != null) {
                // Any percent above 0 counts as open, and online status is not checked here,
                // unlike in isDevRunning and setDevOpen.
                if (minfo.percent > 0) {
                    isOpen = true;
                }
            }
        }
        return isOpen;
    }

    @Override
    public boolean isDevRunning(DevInfo info) {
        if (info != null && info.isDevOnline()) {
            //现阶段没法获取中间状态,默认在线了也算是在动作中
            return true;
        }
        return false;
    }

    @Override
    public boolean setDevOpen(DevInfo info, boolean isOpen) {
        boolean set_flag = false;
        if (info != null && info.isDevOnline()) {
            // The command values are inverted: opening sends 0 and closing sends 1. Only a return
            // code of 0 counts as success, and a null or offline device sends nothing.
            byte set = 1;
            if (isOpen) {
                set = 0;
            }
            int rv = CLib.ClZhclSetStatus(info.handle, set);
            if (rv == 0) {
                set_flag = true;
            }
        }
        return set_flag;
    }

    @Override
    public int getDevAttribute() {
        return DEV_ATTR_SWITCH;
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity ctx, DevInfo info, Bundle data) {
        // Group control always opens ZhCurtainControlActivity, bypassing the motor-type choice
        // made in gotoControlPage.
        gotoSpecificPage(ctx, data, ZhCurtainControlActivity.class);
        return true;
    }

    @Override
    public int getAppliType() {
        return APPLI_TYPE_MINI_APPLIANCE;
    }
}
