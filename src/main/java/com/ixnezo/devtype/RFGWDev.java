/*
 * Describes an RF gateway to the device-list framework. The description starts from the superclass
 * text and is replaced by slave-upgrade status when that applies. getDevDescTextAndColor then
 * colors this text, splitting it at the first "|" into a status part and a gray part. Arming is
 * sent as one CLib batch call on the gateway handle. addDev skips some slave additions claimed by
 * the RFYSRmtDev type and passes everything else to the superclass.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugModInfoActivity;

import java.util.ArrayList;
import java.util.BitSet;

public class RFGWDev extends WuDev {
    public RFGWDev(int[] dev_types, ArrayList<String> sys_ver_keys) {
        super(dev_types, sys_ver_keys);
    }

    public RFGWDev(int[] dev_types, int[][] dev_type_ranges,
                   ArrayList<String> sys_ver_keys) {
        super(dev_types, dev_type_ranges, sys_ver_keys);
    }

    @Override
    public int getCategory() {
        return CATEGORY_WUNENG;
    }

    @Override
    public BitSet getSlideActions(DevInfo dev) {
        // The bits are slide-action ids. Bit 10 is always set, and bit 15 is set only when
        // isSupportDel allows deletion.
        BitSet actions = new BitSet();
        actions.set(10);
        if (isSupportDel(dev)) {
            actions.set(15);
        }
        return actions;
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
    public String getDevDescText(Context context, DevInfo dev) {
        String text = super.getDevDescText(context, dev);
        // Upgrade text applies only to an online gateway with upgrade info and at least one
        // object. An upgrade in progress wins over the reminder, and the reminder also needs a
        // nonzero num_slave; otherwise the superclass text is kept.
        if (dev.rfSlaveUpgrade != null && dev.is_online && dev.num_objs > 0) {
            if (dev.rfSlaveUpgrade.isUpgrading()) {
                text = context.getString(R.string.rf_slave_upgrading) + "...";
            } else if (dev.rfSlaveUpgrade.canUpgrade()) {
                if (dev.num_slave != 0)
                    text = context.getString(R.string.rf_gw_remind_upgrade);
            }
        }
        return text;
    }

    @Override
    public SpannableStringBuilder getDevDescTextAndColor(Context context,
                                                         DevInfo dev) {
        SpannableStringBuilder colorText = super.getDevDescTextAndColor(
                context, dev);
        // A non-null superclass result is returned unchanged; only null triggers building the
        // spans here.
        if (colorText == null) {
            StringBuffer desc_text = new StringBuffer();
            // StringBuffer appends a null description as the text "null".
            desc_text.append(getDevDescText(context, dev));
            colorText = new SpannableStringBuilder(desc_text);
            int split_flag_index = desc_text.indexOf("|");
            // Without a "|", the whole text gets the comm-status color. With one, for example
            // "Online|12:30", "Online" gets the status color and "|12:30" gets read_gray, because
            // the second span starts at the separator's index.
            if (split_flag_index == -1) {
                int desc_text_len = desc_text.length();
                // Flag 33 is Spanned.SPAN_INCLUSIVE_INCLUSIVE, so text inserted at either end of a
                // span takes its color.
                colorText.setSpan(
                        new ForegroundColorSpan(getDevDescColor(context, dev)),
                        0, desc_text_len, 33);
            } else {
                // 状态文字的颜色
                colorText.setSpan(
                        new ForegroundColorSpan(getDevDescColor(context, dev)),
                        0, split_flag_index, 33);
                // 时间文字的颜色
                int desc_text_len = desc_text.length();
                colorText.setSpan(
                        new ForegroundColorSpan(context.getResources()
                                .getColor(R.color.read_gray)),
                        split_flag_index, desc_text_len,
                        33);
            }
        }
        return colorText;
    }

    @Override
    public int getDevDescColor(Context context, DevInfo dev) {
        // getDevCommStatusColor returns a color resource id, which is resolved here against the
        // context.
        return context.getResources().getColor(getDevCommStatusColor(dev));
    }

    @Override
    public boolean checkData(DevInfo dev) {
        return dev != null ? true : false;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.rf_gateway;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.img_rf_gw;
    }

    @Override
    public int getUpgradeTipRid() {
        return R.string.v3_dev_upgrate_desc;
    }

    @Override
    public void gotoControlPage(BaseActivity activity, Bundle bundle) {
        // The gateway has no control page of its own, so tapping it only shows a toast.
        AlertToast.showAlert(activity, activity.getString(R.string.tip_control));
    }
    
    @Override
    public void gotoSmartconfigNextPage(BaseActivity activity, Bundle bundle) {
        // The bundle's extras are copied onto the intent so that EplugModInfoActivity receives the
        // smartconfig data.
        Intent intent = new Intent(activity,EplugModInfoActivity.class);    
        intent.putExtras(bundle);      
        activity.startActivity(intent);
	}
    
    @Override
    public TimerApi getTimerApi(DevInfo dev){    	
    	return super.getTimerApi(dev);
    }
    
    @Override
    public int getDevListTabColorRid(){
        return R.color.main_color;
    }
    
    @Override
    public boolean setPower(DevInfo dev, boolean power) {
        return false;
    }

    @Override
    public int getPowerStat(DevInfo dev) {
        return 2;
    }

    @Override
    public int getRealDeviceType() {
        return 4;
    }

    @Override
    public boolean hasPushAlarm() {
        return true;
    }
    
    @Override
    public void addDev(Object param) {
        // Only a UserInfo whose master device is a slave with nonzero obj_status is checked. If
        // the RFYSRmtDev type is registered and claims its sub_type and ext_type, the method
        // returns without calling super.addDev.
        if (null != param && param instanceof UserInfo) //加入的是设备
        {
            UserInfo info = (UserInfo) param;
            DevInfo dev_info = info.getMasterDeviceInfo();
            if (null != dev_info && dev_info.is_slave) {
                if (dev_info.obj_status != 0) {
                    WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(RFYSRmtDev.class);
                    if (null != dev) {
                        if (dev.isMyDev(dev_info.sub_type, dev_info.ext_type))
                            return;
                    }
                }
            }
        }
        super.addDev(param);
    }
    
    @Override
    public boolean isSupportGroup() {
        return true;
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_GATEWAY;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_gw;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.rf_gateway;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_gw;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_gw1;
    }

    @Override
    public boolean isDevOpen(DevInfo dev) {
        // For the gateway, "open" simply means that it is online.
        return dev != null ? dev.isDevOnline() : false;
    }

    @Override
    public boolean setDevOpen(DevInfo dev, boolean open) {
        // The device must be online, and CLib must return 0. An offline device short-circuits, so
        // the batch call is never made, and a null device gives false.
        return dev != null ? dev.isDevOnline()
                && 0 == CLib.ClRfSetDefenseBatch(
                dev.handle, open) : false;
    }

    @Override
    public int getDevAttribute() {
        return DEV_ATTR_DEFENCE_ENH;
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity activity, DevInfo dev, Bundle bundle) {
        // Returning false tells the caller that no group control page was opened.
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
