/*
 * Timer subclass that carries a mode and a whole-degree temperature byte, used to build
 * on-descriptions such as the mode name plus the temperature. It overrides the base mode and
 * temperature accessors and reports a fixed 16–30 range. clone keeps the subclass and its fields.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;

public class CommTimerExtRfwk extends CommTimer {


    public byte mode;
    public byte tmp;


    public CommTimerExtRfwk() {

    }

    public CommTimerExtRfwk(int type) {
        super(type);
        mode = 0;
        // New timers default to mode 0 (the auto label) and 26 degrees.
        tmp = 26;
    }

    public CommTimerExtRfwk(CommTimerExtRfwk timer) {
        super(timer);
        this.mode = timer.mode;
        this.tmp = timer.tmp;
    }

    public String getModeName(Context context) {
        return context.getString(getStringIdByMode(mode));
    }

    public static int getStringIdByMode(byte mode) {
        // Unknown modes fall back to the auto label.
        int id = R.string.eq_air_btn_auto;
        switch (mode) {
            case 0:
                id = R.string.eq_air_btn_auto;
                break;
            case 1:
                id = R.string.eq_air_btn_cold;
                break;
            case 2:
                id = R.string.eq_air_btn_hum;
                break;
            case 3:
                id = R.string.eq_air_btn_wind;
                break;
            case 4:
                id = R.string.eq_air_btn_hot;
                break;
        }
        return id;
    }

    public String getTempStr(Context context) {
        return new StringBuffer(String.valueOf(MyUtils.getDisplayTemp(context, tmp))).append(MyUtils.getTempUintString(context)).toString();
    }

    @Override
    public String getListTimerOnDesc(Context context) {

        String ret = "";
        // Plain on and period timers show only the power-on label; other types add the mode name
        // and temperature.
        if (type == UT_TYPE_ON || type == UT_TYPE_ON || type == UT_TYPE_PERIOD_ONOFF) {
            ret += " " + context.getString(R.string.plug_power_on);
        } else
            ret = " " + context.getString(R.string.plug_power_on) + " " + getModeName(context) + " " + getTempStr(context);

        return ret;
    }

    public CommTimer clone() {
        return new CommTimerExtRfwk(this);
    }


    @Override
    public void setTimerMode(byte mode) {
        this.mode = mode;
    }

    @Override
    public byte getTimerMode() {
        return mode;
    }

    @Override

    public int getMinTempVal() {
        return 16;
    }

    @Override
    public int getMaxTempVal() {
        return 30;
    }

    @Override
    public int getCurTempVal() {
        return tmp;
    }

    @Override
    public void setCurTempVal(int val) {
        // Stored as a byte without checking the 16–30 range reported above.
        this.tmp = (byte) val;
    }


}
