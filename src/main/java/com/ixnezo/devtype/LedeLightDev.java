/*
 * Describes an LED lamp whose state arrives as a LedeLampInfo in com_udp_info.device_info. The
 * list description comes from that state: brightness as a percent plus a color swatch in RGB
 * action, or the power-off text. It is colored green when on, gray when off, and otherwise with
 * the common status color. Power and open state read and write LedeLampInfo.onoff and push changes
 * with CLib.ClLEDECtrState. toJsonObject snapshots the lamp for linkage, packing brightness and
 * color into one int. Navigation opens LedeTabActivity, LedePanelActivity for groups, or the
 * module info page after smart config.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LedeLampInfo;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.ledelight.LedePanelActivity;
import com.galmevo.ledelight.LedeTabActivity;

import java.util.ArrayList;

public class LedeLightDev extends WuDev {


    public LedeLightDev(int[] stdSubTypes, ArrayList<String> stdLnkgableSubTypes) {
        super(stdSubTypes, stdLnkgableSubTypes);
    }

    @Override
    public int getCategoryColor(Context context) {
        return context.getResources().getColor(R.color.dev_category_wuneng);
    }


    @Override
    public String getDevDescText(Context context, DevInfo devInfo) {
        String lw = super.getDevDescText(context, devInfo);
        return lw;
    }

    @Override
    public SpannableString getDevMainDesc(DevInfo devInfo) {
        SpannableString ss;
        Context ctx = CLibApplication.getAppContext();
        // An offline or missing device, and a lamp without LedeLampInfo, use the parent's
        // description instead.
        if (devInfo == null || !devInfo.is_online) {
            ss = super.getDevMainDesc(devInfo);
            return ss;
        }

        LedeLampInfo pinfo = (LedeLampInfo) getSubDevInfo(devInfo);

        if (pinfo == null) {
            ss = super.getDevMainDesc(devInfo);
            return ss;
        }


        // Starts from the power-off text, which is kept whenever onoff is false.
        String but = ctx.getResources().getString(R.string.lede_timer_set_power_off);
        int value = 0;
        if (pinfo.onoff == true) {
            but = ctx.getResources().getString(R.string.rf_light_string_light_value);
            // Brightness l is appended as a percent; for example, l = 80 gives the light-value
            // text followed by "80%".
            value = pinfo.l;
            but = but + value + "%";
            // RGB action: append a color swatch after the brightness
            if (pinfo.action == 0) {
                // "color" is only a placeholder for the ImageSpan to cover. Its five characters at
                // the end of the string form the span range.
                but = but + "   " + "color";
                ss = new SpannableString(but);
                // Alpha is fixed at 255 so the swatch is opaque; r, g and b come straight from the
                // lamp.
                int color = Color.argb(255, pinfo.r, pinfo.g, pinfo.b);
                Drawable colorFrame = ctx.getResources().getDrawable(R.drawable.light_color_for);
                // mutate() keeps the color filter on this drawable from tinting other users of the
                // same resource.
                Drawable colordrawable = ctx.getResources().getDrawable(R.drawable.light_color_bg).mutate();
                colordrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                Drawable[] array = new Drawable[2];
                array[0] = colordrawable;
                array[1] = colorFrame;
                LayerDrawable ld = new LayerDrawable(array);
                // Every layer and the LayerDrawable get the same 48 x 24 dp bounds, converted to
                // pixels by MyUtils.dip2px, so the swatch and its frame line up.
                colorFrame.setBounds(0, 0, MyUtils.dip2px(ctx, 48), MyUtils.dip2px(ctx, 24));
                colordrawable.setBounds(0, 0, MyUtils.dip2px(ctx, 48), MyUtils.dip2px(ctx, 24));
                ld.setBounds(0, 0, MyUtils.dip2px(ctx, 48), MyUtils.dip2px(ctx, 24));
                // The tinted background and the frame are put into the span together through the
                // LayerDrawable built above.
                ss.setSpan(new ImageSpan(ld), but.length() - "color".length(), but.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                return ss;
            }
        }

        // Reached when the lamp is off, or on with an action other than 0: plain text with no
        // swatch.
        ss = new SpannableString(but);
        return ss;
    }

    @Override
    public SpannableStringBuilder getDevDescTextAndColor(Context context, DevInfo devInfo) {
        SpannableStringBuilder lw = super.getDevDescTextAndColor(context, devInfo);
        // When the parent gives no styled text, one is built from getDevDescText and the whole
        // string is colored with getDevDescColor.
        if (null == lw) {
            StringBuffer buffer = new StringBuffer();
            int colorId = 0;
            buffer.append(this.getDevDescText(context, devInfo));
            colorId = this.getDevDescColor(context, devInfo);

            lw = new SpannableStringBuilder(buffer);
            int spanner = buffer.length();
            ForegroundColorSpan fcs = new ForegroundColorSpan(colorId);

            lw.setSpan(fcs, 0, spanner, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return lw;
    }

    @Override
    public int getDevDescColor(Context context, DevInfo devInfo) {
        // colorId stays 0 unless the device is both logged in and online; a 0 then selects the
        // common communication-status color.
        int colorId = 0;
        LedeLampInfo pinfo;
        if (devInfo.is_login && devInfo.is_online) {
            pinfo = (LedeLampInfo) getSubDevInfo(devInfo);
            // Green when the lamp reports on; gray when it is off or has no lamp info.
            if (pinfo != null && pinfo.onoff == true) {
                colorId = R.color.green;
            } else {
                colorId = R.color.read_gray;
            }
        }

        if (colorId == 0)
            colorId = this.getDevCommStatusColor(devInfo);

        // colorId holds a resource id until this point, where it is resolved to a color value.
        return context.getResources().getColor(colorId);
    }

    @Override
    public boolean checkData(DevInfo device) {
        // Data counts as ready as soon as device_info is set, whatever its type.
        return null != device.com_udp_info.device_info;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.lede_panel_title;
    }


    @Override
    public int getDevIconRid() {
        return R.drawable.img_lede_list_icon;
    }

    @Override
    public int getUpgradeTipRid() {
        return R.string.v3_dev_upgrate_desc;
    }

    @Override
    public void gotoControlPage(BaseActivity activity, Bundle bundle) {
        // 跳转到页面
        Intent intent = new Intent(activity, LedeTabActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    public void gotoSmartconfigNextPage(BaseActivity activity,
                                        Bundle data) {
        // The bundle carries LedeTabActivity's class name and a device name string to
        // EplugModInfoActivity.
        data.putString("class_name", LedeTabActivity.class.getName());
        data.putString("slave_dev_name", activity.getString(R.string.slave_001));
        Intent eplugModInfo = new Intent(activity, EplugModInfoActivity.class);
        eplugModInfo.putExtras(data);
        activity.startActivity(eplugModInfo);

    }

    @Override
    public TimerApi getTimerApi(DevInfo dev) {
        // The LedeLampInfo itself serves as the TimerApi; any other or missing device_info gives
        // null.
        if (null != dev.com_udp_info && null != dev.com_udp_info.device_info
                && dev.com_udp_info.device_info instanceof LedeLampInfo)
            return (LedeLampInfo) dev.com_udp_info.device_info;
        return null;
    }

    @Override
    public int getDevListTabColorRid() {
        return R.color.tab_color_lede;
    }


    @Override
    public boolean setPower(DevInfo dev, boolean onoff) {
        boolean ret = false;
        // onoff is written into the LedeLampInfo the device holds and then sent. The result is
        // true only when ClLEDECtrState returns 0.
        LedeLampInfo info = getLampInfo(dev);
        if (null != info) {
            info.onoff = onoff;
            if (CLib.ClLEDECtrState(dev.handle, info) == 0)
                ret = true;
        }
        return ret;
    }

    /**
     * Returns the lamp info only when device_info is a LedeLampInfo, otherwise null. Callers use
     * it instead of repeating the type check.
     */
    private LedeLampInfo getLampInfo(DevInfo dev) {
        LedeLampInfo info = null;
        if (null != dev.com_udp_info && dev.com_udp_info.device_info instanceof LedeLampInfo)
            info = (LedeLampInfo) dev.com_udp_info.device_info;
        return info;
    }

    @Override
    public int getPowerStat(DevInfo dev) {
        // 0: on, 1: off, 2: not available
        int state = 2;
        if (null != dev.com_udp_info && dev.com_udp_info.device_info instanceof LedeLampInfo) {
            state = ((LedeLampInfo) dev.com_udp_info.device_info).onoff ? 0 : 1;
        }
        return state;
    }

    @Override
    public int getRealDeviceType() {
        return 2;
    }

    @Override
    public JSONObject toJsonObject(DevInfo dev) {
        // Without lamp info the parent's JSON is used.
        LedeLampInfo info = getLampInfo(dev);
        if (null != info) {
            JSONObject jobj = new JSONObject();
            int brightRgb = mapLightAndColorToJson(info.l, info.r, info.g, info.b);
            jobj.put("device", "magic lamp");
            jobj.put("snapshot", 1);
            // A non-zero modeId sends the scene in place of brightness and color. Both branches
            // put onoff first.
            if (info.modeId != 0) {
                jobj.put("then_result", buildJsonArray(buildConfig("onoff", mapOnoffToJson(info.onoff)), buildConfig("scene", mapModeToJson(info.modeId))));
            } else {
                jobj.put("then_result", buildJsonArray(buildConfig("onoff", mapOnoffToJson(info.onoff)), buildConfig("bright_rgb", brightRgb)));
            }
            // then_sn is built from this device's serial number.
            jobj.put("then_sn", buildJsonArray(dev.sn));
            return jobj;
        }
        return super.toJsonObject(dev);
    }

    // Non-zero modes outside 1..3 fall back to 1
    private int mapModeToJson(int mode) {
        if (mode != 0 && (mode < 1 || mode > 3)) {
            return 1;
        }
        return mode;
    }

    private int mapOnoffToJson(boolean onoff) {
        if (onoff) {
            return 1;
        }
        return 0;
    }

    private int mapLightAndColorToJson(int l, int r, int g, int b) {
        // Color.rgb sets alpha to 255, and the 0x00ffffff mask clears that byte so the brightness
        // can take it.
        int value = (Color.rgb(r, g, b)) & 0x00ffffff;
        // For l = 50, r = 255, g = 128, b = 0, value is 0xFF8000 and the result is 0x32FF8000.
        return (l << 24) | value;
    }


    @Override
    public boolean isSupportGroup() {
        return true;
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_LEDE_LIGHT;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_lede_light;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.lede_panel_title;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_lede_light;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_lede_light1;
    }

    @Override
    public boolean isDevOpen(DevInfo dev) {
        boolean lw = false;
        // Reports closed unless the device is online and its sub-device info is a LedeLampInfo
        // that reports on.
        if (null != dev && dev.isDevOnline()) {
            Object obj = getSubDevInfo(dev);
            if (null != obj && obj instanceof LedeLampInfo) {
                lw = ((LedeLampInfo) obj).onoff;
            }
        }

        return lw;
    }

    @Override
    public boolean setDevOpen(DevInfo dev, boolean open) {
        boolean lw = false;
        if (null != dev && dev.isDevOnline()) {
            Object obj = getSubDevInfo(dev);
            if (null != obj && obj instanceof LedeLampInfo) {
                LedeLampInfo nbt = (LedeLampInfo) obj;

                // A command is sent only when the state changes; a state that already matches
                // returns true without a CLib call. A failed call returns false, but onoff has
                // already been set to open.
                if (nbt.onoff != open) {
                    nbt.onoff = open;
                    int ret = CLib.ClLEDECtrState(dev.handle, nbt);
                    if (0 == ret) {
                        lw = true;
                    }
                } else {
                    lw = true;
                }
            }
        }

        return lw;
    }

    @Override
    public int getDevAttribute() {
        return DEV_ATTR_SWITCH;
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity activity,
                                        DevInfo devInfo, Bundle bundle) {
        // Group control always opens LedePanelActivity and reports the page as handled.
        gotoSpecificPage(activity, bundle, LedePanelActivity.class);
        return true;
    }

    @Override
    public int getAppliType() {
        return APPLI_TYPE_LIGHTING;
    }

    @Override
    public int getLnkgType() {
        return LNKG_TYPE_EXECUTOR;
    }

    @Override
    public boolean compareTo(Object a, Object b) {
        if (null == a || null == b)
            return false;

        // Both arguments must be DevInfo or the casts throw. The result is true only when the
        // first device has lamp info and LedeLampInfo.equals matches the second device's lamp
        // info, which may be null.
        DevInfo d1 = (DevInfo) a;
        DevInfo d2 = (DevInfo) b;
        LedeLampInfo bi1 = getLampInfo(d1);
        LedeLampInfo bi2 = getLampInfo(d2);
        if (null != bi1) {
            return bi1.equals(bi2);
        }
        return false;
    }
}
