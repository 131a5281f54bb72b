/*
 * Variant of RFWuKongDev that reuses its status lookups but shows only room temperature and
 * rewrites mode 0 to 1 before display. It turns off the on/off check, auto mode, smart LED mode,
 * battery display and orientation, and turns on address setting and LED open mode. Grouping, power
 * control and linkage JSON are inherited unchanged.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RfWukongStat;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.util.ArrayList;

/**
 * 子类只是用来显示名字或者微小的不同,类型还是放父类为好
 */

public class RFWuKongGLDev extends RFWuKongDev {
    public RFWuKongGLDev(int[] bsort, ArrayList<String> dstringers) {
        super(bsort, dstringers);
    }

    public RFWuKongGLDev(int[] bsort, int[][] bsubs, ArrayList<String> dstringers) {
        super(bsort, bsubs, dstringers);
    }

    @Override
    public String getDevDescText(Context context, DevInfo dev) {
        String desc = super.getDevDescText(context, dev);
        // This fallback runs only when the inherited description is null. It normalises the mode
        // first, then builds the same summary the parent builds.
        if (desc == null) {
            RfWukongStat stat = getRfWukongStat(dev.handle);
            if (stat != null && !stat.isRoomtempInvalid()) {
                // resetModeValue writes into the stat object kept in the slave's private data, so
                // later readers of that stat see the changed mode.
                resetModeValue(stat);

                desc = WukongDev.buildListStatusDesc(context, stat.isPowerOn(), stat.mode, stat.temp, stat.room_temp, false);
            } else {
                desc = context.getString(R.string.sys_dev_state_online);

            }
        }
        return desc;
    }


    @Override
    public void resetModeValue(@NonNull RfWukongStat st) {
        // Only mode 0 is rewritten, to 1; every other value is kept as it is.
        if (st.mode == 0) {
            st.mode = 1;
        }
    }

    @Override
    public SpannableString getDevMoreDesc(DevInfo dev) {

        Context context = CLibApplication.getAppContext();
        if (dev != null && dev.is_online && dev.obj_status == 2) {
            RfWukongStat st = getRfWukongStat(dev.handle);
            if (st != null) {

                int colorWhite = context.getResources().getColor(R.color.black_20);
                // Unlike the parent, no humidity part is appended, so only the room icon span is
                // set.
                String roomTem = "room" + MyUtils.getDisplayTemp(context, st.room_temp) + MyUtils.getTempUintString(context);
                SpannableString retText = new SpannableString(roomTem);

                Drawable drawable1 = context.getResources().getDrawable(R.drawable.list_roomteper_icon);
                drawable1.setBounds(0, 0, MyUtils.dip2px(context, 14), MyUtils.dip2px(context, 14));
                retText.setSpan(new ImageSpan(drawable1), 0, "room".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                return retText;
            }
        }

        // Gives the same empty result as the parent when the device is offline, not in obj_status
        // 2, or has no stat.
        return new SpannableString("");
    }


    @Override
    public boolean isSupportOrientation() {
        return false;
    }

// /*==================按需改动区=====================*/

    /**
     * 设置界面显示开启/关闭
     */
    public boolean isSupportOnoffCheck() {
        return false;
    }

    /**
     * 自动模式支持
     */
    public boolean isSupportAutoMode() {
        return false;
    }

    /**
     * 地址设置支持
     */
    public boolean isSupportAddrSet() {
        return true;
    }


    /**
     * 指示灯常亮常灭
     *
     * @return
     */
    public boolean isSupportLedOpenMode() {
        return true;
    }

    /**
     * 指示灯智能模式
     *
     * @return
     */
    public boolean isSupportLedSmartMode() {
        return false;
    }

    /**
     * 电池比例是否显示
     *
     * @return
     */
    public boolean isSupportBattery() {
        return false;
    }

    // *==========组类型相关函数==============*/

    public boolean isSupportGroup() {
        return true;
    }

    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_mini_wukong1;
    }

}
