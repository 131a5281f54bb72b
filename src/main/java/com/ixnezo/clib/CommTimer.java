/*
 * Holds one device timer: enable flag, type, start hour and minute, a seven-bit weekday mask and a
 * duration in minutes, plus an optional extInfo payload. It turns these fields into display
 * strings through Android string resources, and it derives the end time by adding the duration to
 * the start and wrapping past midnight. compareTo orders timers by start minute of the day alone.
 * Subclasses override the mode and temperature accessors and the description methods. del and
 * modify pass the id or the whole object to CLib together with the caller's key and device ids.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.TimeUtils;
import com.galmevo.airplug.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CommTimer implements Comparable<CommTimer>{

    /**
     * Sent to CLib.ClRfTimerDel by del; the copy constructor copies it, so clones refer to the
     * same timer.
     */
    public byte id;
    public boolean	enable;
    public byte		type;
    public byte     hour;
    public byte     min;
    public byte		week;
    /**
     * Length in minutes, added to hour:min to get the end time; may carry the result past
     * midnight.
     */
    public short	duration;

    /**
     * Only a CommTimerExtZykt value here is deep-copied by the copy constructor and read by
     * getListTimerOnDesc.
     */
    public Object extInfo;

    public static final byte UT_TYPE_ON = 1;
    public static final byte UT_TYPE_OFF = 2;
    public static final byte UT_TYPE_PERIOD_ONOFF = 3;

    public static final byte UT_TYPE_ADVANCE_TIMER = 4;
    public static final byte UT_TYPE_ON_ADVANCE_TIMER = 5;


    public static final int TYPE_ON = 1;
    public static final int TYPE_OFF = 2;
    public static final int TYPE_PERIOD_ONOFF = 3;
    public static final int TYPE_PERIOD_CONSTANT_TEMP = 4;
    public static final int TYPE_PERIOD_TEMP_CURVE = 5;

    public CommTimer() {

    }

    /**
     * Sets only the time fields, enable and duration; type stays 0, so callers set it themselves.
     */
    public CommTimer(int type) {
        Calendar c = Calendar.getInstance(Locale.getDefault());
        if(type == TYPE_OFF) {
            duration = 0;
            Date dt = c.getTime();
            // Adds one hour through Calendar, so the day rolls over correctly: at 23:30 this gives
            // hour 0, min 30.
            dt.setTime(dt.getTime() + 60 * 60 * 1000);
            c.setTime(dt);
            hour = (byte)c.get(Calendar.HOUR_OF_DAY);
            min = (byte)c.get(Calendar.MINUTE);
        } else {
            hour = (byte)c.get(Calendar.HOUR_OF_DAY);
            min = (byte)c.get(Calendar.MINUTE);
            // Only the non-off branch enables the timer and gives it a 60-minute duration; an off
            // timer starts disabled with duration 0.
            enable = true;
            duration = 60;
        }
    }

    public CommTimer(CommTimer timer) {
        this.id = timer.id;
        this.enable = timer.enable;
        this.type = timer.type;
        this.hour = timer.hour;
        this.min = timer.min;
        this.week = timer.week;
        this.duration = timer.duration;
        // Any other extInfo type is not copied and stays null in the new object.
        if(timer.extInfo != null && (timer.extInfo instanceof CommTimerExtZykt)) {
            extInfo = new CommTimerExtZykt((CommTimerExtZykt)timer.extInfo);
        }
    }

    @Override
    public int compareTo(CommTimer commTimer) {
        // Minutes since midnight, e.g. 07:05 becomes 425; weekday mask, id and duration are
        // ignored, so two timers at the same time compare equal.
        int this_min = hour*60+min;
        int parmin = commTimer.hour*60+commTimer.min;
        if(this_min > parmin) {
            return 1;
        } else if(this_min == parmin) {
            return 0;
        } else {
            return -1;
        }
    }

    public String getAction(Context context) {
        // Returns the empty string for any type other than TYPE_ON or TYPE_OFF.
        String str = "";
        if(type == TYPE_ON)
            str = context.getString(R.string.timer_on);
        else if(type == TYPE_OFF)
            str = context.getString(R.string.timer_off);
        return str;
    }

    public CommTimer clone() {
        return new CommTimer(this);
    }

    public String getTimerDesc(Context context) {
        // The context is unused; the result is a zero-padded start time such as "07:05".
        return String.format("%02d:%02d", hour, min);
    }

    public String getListTimerOnDesc(Context context) {
        String ret = "";
        // Plain on and period types get a bare power-on label; other types show the Zykt mode and
        // temperature when that payload is present.
        if(type==UT_TYPE_ON || type==UT_TYPE_ON|| type==UT_TYPE_PERIOD_ONOFF) {
            ret += " " + context.getString(R.string.plug_power_on);
        } else if(this.extInfo != null && (this.extInfo instanceof CommTimerExtZykt)){
            CommTimerExtZykt ext = (CommTimerExtZykt)extInfo;
            ret = " " + context.getString(R.string.plug_power_on) + " " + ext.getModeName(context) + " " + ext.getTempStr(context);
        } else {
            ret = " " + context.getString(R.string.timer_poweron);
        }
        return ret;
    }



    public String getOnDesc(Context context) {
        String str = " " + context.getString(R.string.timer_poweron);
        return str;
    }
    public String getEditOnDesc(Context context) {
        return getOnDesc(context);
    }

    public String getOffDesc(Context context) {
        String str = " " + context.getString(R.string.timer_poweroff);
        return str;
    }
    public String getEditOffDesc(Context context) {
        return getOffDesc(context);
    }

    public String getOffTimeDesc(Context context) {
        int temp = hour;
        // Carries whole hours out of min+duration and wraps at 24: hour 23, min 30, duration 90
        // gives 23+120/60=25, then 25%24=1, and 120%60=0, so "01:00".
        temp += (duration+min) / 60;
        temp %= 24;
        int diff = (min + duration) % 60;
        return String.format("%02d:%02d", temp, diff);
    }
    public int getOffHour() {
        int temp = hour;
        temp += (duration+min) / 60;
        temp %= 24;
        return temp;
    }
    public int getOffMin() {
        return (min + duration) % 60;
    }
    public boolean isCrossDay() {
        // The end time includes the start minute, so 23:30 plus 90 gives 1530 ≥ 1440, which is
        // true; an end exactly at midnight also counts.
        if(hour*60+min + duration >= 24*60) {
            return true;
        }
        return false;
    }


    public String getRepeatDesc(Context context) {
        String str = TimeUtils.getWeek(week, context);
        return str;
    }

    public String getRepeatDescV2(Context context) {
        String strs[] = {
                context.getString(R.string.week_sun),
                context.getString(R.string.week_mon),
                context.getString(R.string.week_tues),
                context.getString(R.string.week_wedn),
                context.getString(R.string.week_thur),
                context.getString(R.string.week_fri),
                context.getString(R.string.week_sat)};

        String str = "";

        // Named masks come first: 127 sets all seven bits, 62 sets bits 1–5 (Mon–Fri) and 65 sets
        // bits 0 and 6 (Sun and Sat).
        if(week == 0) {
            str = context.getString(R.string.timer_week_no_day);
        } else if(week == 127) {
            str = context.getString(R.string.timer_week_every_day);
        } else if(week == 62) {
            str = context.getString(R.string.timer_week_workday);
        } else if(week == 65) {
            str = context.getString(R.string.timer_week_weekend);
        } else {
            str = context.getString(R.string.week);
            // bit 0 is Sunday; list Monday first and Sunday last
            for(int i = 0; i < 7; i++) {
                int j = i + 1;
                if(j == 7) {
                    j = 0;
                }
                // For example, week=3 sets Sunday and Monday and yields the week label followed by
                // "Mon Sun", once the trailing space is trimmed.
                if((week & (1<<j)) > 0)
                    str += strs[j] + " ";
            }
            // Drops the trailing space left after the last day name.
            str = str.substring(0, str.length()-1);
        }

        return str;
    }

    public int del(int keyid, int devid) {
        return  CLib.ClRfTimerDel(keyid,id,devid);
    }
    public int modify(int keyid, int devid) {
        return CLib.ClRfTimerSet(keyid, this, devid);
    }

    /**
     * Default no-op accessors; subclasses with a mode and temperature, such as CommTimerExtRfwk,
     * override them.
     */
    public void setTimerMode(byte mode) {}
    public byte getTimerMode() {return 0;}
    public int getMinTempVal() {return 0;}
    public int getMaxTempVal() {return 0;}
    public int getCurTempVal() {return 0;}
    public void setCurTempVal(int val) {}


}
