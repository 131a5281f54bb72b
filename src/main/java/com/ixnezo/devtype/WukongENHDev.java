/*
 * Enhanced variant of WukongDev with its own icons, group and title resources, real device type 1,
 * and a humidity reading added to the secondary list line. Control, JSON snapshot and alarm
 * handling are inherited unchanged.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class WukongENHDev extends WukongDev {
    public WukongENHDev(int[] cids, int[][] combinIds, ArrayList<String> model_names) {
        super(cids, combinIds, model_names);
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.air_plug_enh_list_icon;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.slave_wukong_enhance;
    }

    @Override
    public int getRealDeviceType() {
        // Distinguishes this variant from the plain device, which reports 0.
        return 1;
    }

    @Override
    public boolean isSupportGroup() {
        return true;
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_AIRPLUG_ENH;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.slave_wukong_enhance;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_wukong_enh;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_wukong_enh;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_wukong_enh1;
    }

    @Override
    public SpannableString getDevMoreDesc(DevInfo dev) {
        Context context = CLibApplication.getAppContext();
        SpannableString tmp = null;
        if (dev != null && dev.is_online && dev.airPlug != null) {
            context.getResources().getColor(R.color.black_20);
            // Extends the plain "room" line with two spaces, "hum", the humidity truncated to an
            // int, and a percent sign.
            String str = "room " + MyUtils.getDisplayTemp(context, dev.airPlug.room_temp)
                    + MyUtils.getTempUintString(context) + "  hum" + (int) dev.airPlug.temp_humidity + "%";
            tmp = new SpannableString(str);
            Drawable drawable = context.getResources().getDrawable(R.drawable.list_roomteper_icon);
            drawable.setBounds(0, 0, MyUtils.dip2px(context, 14), MyUtils.dip2px(context, 14));
            ImageSpan imgSpan = new ImageSpan(drawable);
            tmp.setSpan(imgSpan, 0, "room".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            Drawable drawable2 = context.getResources().getDrawable(R.drawable.list_hum_icon);
            drawable2.setBounds(0, 0, MyUtils.dip2px(context, 14), MyUtils.dip2px(context, 14));
            ImageSpan imgSpan2 = new ImageSpan(drawable2);
            // The second icon span covers exactly the three letters "hum". Its start is the string
            // length minus the length of "hum" plus value plus "%", and its end is the length
            // minus the length of value plus "%". Example: humidity 42 gives a suffix of 6
            // characters, so the span runs from length - 6 to length - 3.
            tmp.setSpan(imgSpan2, str.length() - ("hum" + (int) dev.airPlug.temp_humidity + "%").length(),
                    str.length() - ((int) dev.airPlug.temp_humidity + "%").length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            String str = "";
            tmp = new SpannableString(str);
        }
        return tmp;
    }

}
