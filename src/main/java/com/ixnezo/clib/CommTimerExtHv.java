/*
 * Timer subclass with heating temperatures kept as an integer byte and a tenths byte: one target
 * for on timers, and a start and end pair for period timers. Display methods join the decoded
 * temperatures with on and off labels. A sentinel pair marks timers that have no temperature, and
 * a target equal to HEATING_TEMP_MIN marks an off timer.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;

public class CommTimerExtHv extends CommTimer {

    public byte tmp_int;
    public byte tmp_dec;

    public byte start_tmp_int;
    public byte start_tmp_dec;

    public byte end_tmp_int;
    public byte end_tmp_dec;

    public byte max_tmp_int;
    public byte max_tmp_dec;
    public byte min_tmp_int;
    public byte min_tmp_dec;

    public static final int UT_TIMER_HT_ONOFF    =       1;
    public static final int UT_TIMER_HT_DURATION         =3;
    public static final int UT_TIMER_HT_CONST_TMP = 6;

    /**
     * As a signed byte 0xFF equals -1, and the field comparisons in isSimpleTimer rely on this.
     */
    public static final byte SIMPLE_TEMP_VALUE = (byte) 0XFF;


    public CommTimerExtHv() {

    }

    /**
     * Copies only the ten temperature bytes declared in this class.
     */
    public CommTimerExtHv(CommTimerExtHv thermost) {
        this.tmp_int = thermost.tmp_int;
        this.tmp_dec = thermost.tmp_dec;

        this.start_tmp_int = thermost.start_tmp_int;
        this.start_tmp_dec = thermost.start_tmp_dec;

        this.end_tmp_int = thermost.end_tmp_int;
        this.end_tmp_dec = thermost.end_tmp_dec;

        this.max_tmp_int = thermost.max_tmp_int;
        this.max_tmp_dec = thermost.max_tmp_dec;

        this.min_tmp_int = thermost.min_tmp_int;
        this.min_tmp_dec = thermost.min_tmp_dec;

    }

    @Override
    public String getAction(Context context) {
        String str = "";
        if (type == CommTimer.UT_TYPE_ON) {
            // Checked before the temperature text because an off timer stores the minimum
            // temperature as its target.
            if (isTimerOff())
                str = context.getString(R.string.timer_off);
            else
                str = context.getString(R.string.heating_temp) + ":" + getTempStr(context);
        } else if (type == CommTimer.UT_TYPE_PERIOD_ONOFF)
            str = context.getString(R.string.heating_temp) + ":" + getPeridStartTemp(context) + "/" + context.getString(R.string.heating_temp) + ":" + getPeridEndTemp(context);
        else
            str = " ";
        return str;
    }


    public String getListTimerOnDesc(Context context) {

        String ret = "";
        if (type == CommTimer.UT_TYPE_ON) {
            if (isTimerOff())
                ret = " " + context.getString(R.string.timer_poweroff);
            else
                if (isSimpleTimer())
                    ret = " " + context.getString(R.string.timer_poweron);
                else
                    ret = " " + context.getString(R.string.timer_poweron) + " " + getTempStr(context);

        } else if (type == CommTimer.UT_TYPE_PERIOD_ONOFF) {
            if (isSimpleTimer())
                ret = " " + context.getString(R.string.timer_poweron);
            else
                ret = " " + context.getString(R.string.timer_poweron) + " " + getPeridStartTemp(context);

        } else
            ret = " " + context.getString(R.string.timer_poweron);


        return ret;
    }

    public String getListTimerOffDesc(Context context) {
        String ret = "";

        if (type == CommTimer.UT_TYPE_PERIOD_ONOFF) {
            if (isSimpleTimer())
                ret = " " + context.getString(R.string.timer_poweroff);
            else
                ret = " " + context.getString(R.string.timer_poweroff) + " " + getPeridEndTemp(context);

        } else
            ret = " " + context.getString(R.string.timer_poweroff);

        return ret;
    }


    public String getTempStr(Context context) {
        // Combines the integer and tenths bytes, e.g. 21 and 5 give 21.5. The value is clamped to
        // MIN+STUP..MAX, converted for display, then formatted to one decimal with the unit string
        // appended.
        float t = tmp_int + (float) tmp_dec / 10;
        t =  MyUtils.limitalue(HeatingValveStat.HEATING_TEMP_MIN+HeatingValveStat.HEATING_TEMP_STUP,HeatingValveStat.HEATING_TEMP_MAX, t);
        return MyUtils.getFormat(MyUtils.getDisplayTemp(context, t), 1).toString()
                + MyUtils.getTempUintString(context);
    }


    public String getPeridStartTemp(Context context) {
        float t = start_tmp_int + (float) start_tmp_dec / 10;
        t =  MyUtils.limitalue(HeatingValveStat.HEATING_TEMP_MIN+HeatingValveStat.HEATING_TEMP_STUP,HeatingValveStat.HEATING_TEMP_MAX, t);
        return MyUtils.getFormat(MyUtils.getDisplayTemp(context, t), 1).toString()
                + MyUtils.getTempUintString(context);
    }

    public String getPeridEndTemp(Context context) {

        float t = end_tmp_int + (float) end_tmp_dec / 10;
        t =  MyUtils.limitalue(HeatingValveStat.HEATING_TEMP_MIN+HeatingValveStat.HEATING_TEMP_STUP,HeatingValveStat.HEATING_TEMP_MAX, t);
        return MyUtils.getFormat(MyUtils.getDisplayTemp(context, t), 1).toString()
                + MyUtils.getTempUintString(context);
    }

    /**
     * The parameter shadows the type field and is matched against the UT_TIMER_HT constants; any
     * other value returns "".
     */
    public String getTempStr(Context context, byte type) {
        String ret = "";
        if (type == UT_TIMER_HT_ONOFF)
            ret = getTempStr(context);
        else if (type == UT_TIMER_HT_DURATION)
            ret = getPeridStartTemp(context) + "~" + getPeridEndTemp(context);
        return ret;
    }


    public boolean isSimpleTimer() {
        if (tmp_int == SIMPLE_TEMP_VALUE && tmp_dec == SIMPLE_TEMP_VALUE)
            return true;

        // A second simple form: the start pair holds the sentinel and the end pair equals
        // HEATING_TEMP_MIN, split into its integer byte and tenths digit.
        if (start_tmp_int == SIMPLE_TEMP_VALUE && start_tmp_dec == SIMPLE_TEMP_VALUE &&
                end_tmp_int == (byte) HeatingValveStat.HEATING_TEMP_MIN &&
                end_tmp_dec == (byte) (HeatingValveStat.HEATING_TEMP_MIN * 10 % 10))
            return true;

        return false;
    }

    public boolean isTimerOff() {
        // (byte) truncates HEATING_TEMP_MIN to its whole part, and MIN*10%10 gives its tenths
        // digit, which matches how tmp_int and tmp_dec store a value.
        if (tmp_int == (byte) HeatingValveStat.HEATING_TEMP_MIN &&
                tmp_dec == (byte) (HeatingValveStat.HEATING_TEMP_MIN * 10 % 10))
            return true;
        return false;
    }


}
