/*
 * Converts local and UTC times of day and weekday bitmasks, and formats durations, weekday sets
 * and dates into localized strings. Times of day are minutes after midnight, 0 to 1439, and
 * weekday masks use seven bits with Sunday at bit 0 through Saturday at bit 6. When a time of day
 * shifts across midnight, the week* methods rotate the mask so the days move with it. Day labels
 * come from string resources, so getWeek, getWeekInt, weekStrToBoolean and weekBooleanToStr
 * round-trip only as far as those resources match one another.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.text.TextUtils;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 时间转换与格式化工具
 */
public class TimeUtils {

    public static final String FORMAT_TIME_SHORT = "HH:mm";
    public static final String FORMAT_DAY_SHORT = "MM-dd";
    public static final String FORMAT_DAY = "yyyy-MM-dd";
    public static final String FORMAT_MIN = "yyyy-MM-dd HH:mm";
    public static final int SECOND_PER_SECOND = 60;
    public static final int SECOND_PER_MINUTE = 60;
    public static final int SECOND_PER_HOUR = 24;
    public static final int SECOND_PER_DAY = 3600*24;

    /**
     * 1440 minutes per day; the time-of-day conversions wrap their results modulo this value.
     */
    public static final int MINUTE_PER_DAY = 3600*24/60;

    public static String getUtcTimer(){
        // Seconds since the Unix epoch as a decimal string, which does not depend on the time
        // zone.
        long time = Calendar.getInstance().getTime().getTime()/1000;
        return time + "";
    }
    /**
     * 时间转换  -> 本地时间转成UTC分钟数
     */
    public static int daytimeLocal2Utc(int localDaytime) {
        // Adding a full day before subtracting the offset in minutes keeps the sum non-negative
        // before the modulo; in UTC+8 (480 minutes), local 60 gives 60 + 1440 - 480 = 1020, i.e.
        // 17:00 UTC.
        int utcDaytime = localDaytime + MINUTE_PER_DAY - getTimeZoneOffset() / SECOND_PER_MINUTE;
        utcDaytime %= MINUTE_PER_DAY;
        return utcDaytime;
    }

    /**
     * 时间转换  -> UTC时间转成本地分钟数
     */
    public static int daytimeUtc2Local(int utcDaytime) {
        // Mirror of daytimeLocal2Utc: in UTC+8, UTC 1020 gives 1020 + 1440 + 480 = 2940, and 2940
        // % 1440 = 60, i.e. 01:00 local.
        int localDaytime = utcDaytime + MINUTE_PER_DAY + getTimeZoneOffset() / SECOND_PER_MINUTE;
        localDaytime %= MINUTE_PER_DAY;
        return localDaytime;
    }

    /**
     * 时间转换  -> 本地时间分钟数转换成utc分钟数，weekday的位也要随着时间变化
     */
    public static int weekLocal2Utc(int localDaytime, int week) {
        //用逻辑移位
        int utcDaytime = localDaytime - getTimeZoneOffset() / SECOND_PER_MINUTE ;
        // Only the low byte of week is used, and only the mask is returned; the shifted minute
        // value itself is not wrapped or returned.
        byte wk = (byte) week;
        // A negative UTC time lies on the previous day, so each bit moves down one place and
        // Sunday wraps round to Saturday: in UTC+8, local 60 on Monday (0x02) gives -420 and mask
        // 0x01, Sunday.
        if(utcDaytime < 0){
            wk = (byte) (((wk & 0x01)<<6) | ((wk & 0x7F) >>1));
        }else if(utcDaytime >= MINUTE_PER_DAY){
            // When the time crosses forward a day, every bit rotates up one place and Saturday
            // wraps round to Sunday. An exact value of 1440 also rotates.
            wk = (byte) (((wk >> 6)&1) | ((wk <<1)&0x7F) );
        }
        return wk;
    }

    /**
     * 时间转换  -> utc时间分钟数转换成本地分钟数，weekday的位也要随着时间变化
     */
    public static int weekUtc2Local(int utcDaytime, int week){
        //用逻辑移位
        int localDaytime = utcDaytime + getTimeZoneOffset() / SECOND_PER_MINUTE ;
        byte wk = (byte) week;
        // Same rotation as weekLocal2Utc but driven by the local time: in UTC-5 (-300 minutes),
        // UTC 120 on Sunday (0x01) gives -180 and mask 0x40, Saturday.
        if(localDaytime < 0){
            wk = (byte) (((wk & 0x01)<<6) | ((wk & 0x7F) >>1));
        }else if(localDaytime >= MINUTE_PER_DAY){
            // Times at or past 1440 rotate up, e.g. in UTC+8 UTC 1200 gives 1680 and Saturday
            // (0x40) becomes Sunday (0x01).
            wk = (byte) (((wk >> 6)&1) | ((wk <<1)&0x7F) );
        }
        return wk;
    }

    /*
    * 获取本地时间utc秒
    * */
    public static int getLocalTime(){
        // Epoch seconds shifted by the zone offset, so formatting the result as UTC shows local
        // wall-clock time; the result is cast to int.
        int curtime = (int) (System.currentTimeMillis() / 1000 + getTimeZoneOffset());
        return curtime;
    }

    public static int getTimeZoneOffset(){
        // Offset in seconds for the default zone at the current instant, daylight saving included,
        // e.g. 28800 for UTC+8.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
    }

    /**
     * howlongAgo is a count of minutes; showDay decides whether whole days are split out of the
     * hours.
     */
    public static String durationFormat(Context context,int howlongAgo,boolean showDay){
        String duration = "0" + context.getString(R.string.timeformat_min);
        // Zero yields 0 with the minute unit; otherwise parts that come out as zero are left out,
        // so a negative input gives an empty string.
        if(howlongAgo != 0) {
            int minutes = howlongAgo % 60;
            int hours = howlongAgo / 60;

            // Example: 1500 minutes gives minutes 0, hours 25, day 1; with showDay the output is
            // one day and one hour, without it 25 hours.
            int day = hours/24;

            duration = "";
            if(showDay) {
                if (day > 1) {
                    duration += day + context.getString(R.string.timeformat_day);
                    // Hours shrink to the remainder only when days were printed, so no time is
                    // counted twice.
                    hours = hours % 24;
                } else if (day == 1) {
                    duration += day + context.getString(R.string.timeformat_days);
                    hours = hours % 24;
                }
            }

            if (hours > 1)
                duration += hours + context.getString(R.string.timeformat_hour);
            else if (hours == 1)
                duration += hours + context.getString(R.string.timeformat_hours);

            if (minutes > 1)
                duration += minutes + context.getString(R.string.timeformat_min);
            else if(minutes==1)
                duration += minutes + context.getString(R.string.timeformat_mins);
        }
        return duration;
    }

    /**
     * Splits a count of seconds into days, hours, minutes and seconds; once a larger unit appears
     * every smaller one is printed too, even at zero, and the seconds part is always present.
     */
    public static String durationFormatSecond(Context context,int second) {
        String duration = "";
        int day = 0;
        int minutes = 0;
        int hours = 0;
        int seconds = 0;

        if (second == 0) {
            duration = "0" + context.getString(R.string.timeformat_second);
        } else {
            if(second > 60) {
                // For inputs over 60 this keeps the part below a whole hour, which the next branch
                // splits further, e.g. 3725 gives 125, then hours 1, minutes 2, seconds 5.
                seconds = second % 3600;
            }

            if (second >= 3600) {
                day= second / 3600 / 24;
                // Days come from whole hours and hours keep the remainder below a day: 90000 gives
                // day 1, hour 1, and with nothing left over prints zero minutes and zero seconds.
                hours = second / 3600 - day * 24;

                if (seconds != 0) {
                    if (seconds >= 60) {

                        minutes = seconds / 60;
                        if (seconds % 60 != 0) {
                            seconds = seconds % 60;
                        } else {
                            seconds = 0;
                        }
                    }
                }
            } else {
                // Under an hour the input is split directly, e.g. 45 gives 0 minutes and 45
                // seconds, and 60 gives 1 minute and 0 seconds.
                minutes = second / 60;
                if (second % 60 != 0) {
                    seconds = second % 60;
                } else {
                    seconds = 0;
                }
            }

            // Each unit picks one of two string resources depending on whether its count is above
            // 1.
            duration = duration
                    + (day > 0 ? (day > 1 ? (day + context
                    .getString(R.string.timeformat_days))
                    : (day + context.getString(R.string.timeformat_day)))
                    : "")
                    + ((day > 0 || hours > 0) ? (hours > 1 ? (hours + context
                    .getString(R.string.timeformat_hours))
                    : (hours + context.getString(R.string.timeformat_hour)))
                    : "")
                    + ((day > 0 || hours > 0 || minutes > 0) ? (minutes > 1 ? (minutes + context
                    .getString(R.string.timeformat_mins))
                    : (minutes + context.getString(R.string.timeformat_min)))
                    : "")
                    + (seconds > 1 ? (seconds + context
                    .getString(R.string.timeformat_seconds))
                    : (seconds + context.getString(R.string.timeformat_second)));
        }

        return duration;
    }


    /**
     * param is a seven-bit weekday mask; the byte-cast constants also accept the same masks passed
     * as a signed byte with the top bit set, e.g. -1 for 0xFF.
     */
    public static String getWeek(int param,Context context)
    {
        String msg = "";
        // The empty, full, Monday-to-Friday (0x3E) and Saturday-plus-Sunday (0x41) masks map to
        // their own labels before any per-day work.
        if(param ==0||param ==(byte) 0x80/*填充位*/){
            msg=context.getString(R.string.timer_week_no_day);
            return msg;
        }
        if(param ==0x7F||param==(byte) 0xFF/*填充位*/){
            msg=context.getString(R.string.timer_week_every_day);
            return msg;
        }
        if(param==0x3E||param == (byte) 0xBE/*填充位*/)
        {
            msg = context.getString(R.string.timer_week_workday);
            return msg;
        }
        if(param==0x41||param == (byte) 0xC1/*填充位*/)
        {
            msg = context.getString(R.string.timer_week_weekend);
            return msg;
        }
        // weekToArray yields set bit positions, 0 for Sunday to 6 for Saturday; bits above 6 are
        // ignored.
        int[] weeks = weekToArray(param);
        String sat = "";
        String fri = "";
        String thur = "";
        String wed = "";
        String tues = "";
        String mon = "";
        String sun = "";
        for (int i = 0; i < weeks.length; i++) {
            switch (weeks[i]) {
                case 0:
                    sun = context.getString(R.string.timer_week_sun);
                    break;
                case 1:
                    mon = context.getString(R.string.timer_week_mon);
                    break;
                case 2:
                    tues = context.getString(R.string.timer_week_tues);
                    break;
                case 3:
                    wed = context.getString(R.string.timer_week_wed);
                    break;
                case 4:
                    thur = context.getString(R.string.timer_week_thur);
                    break;
                case 5:
                    fri = context.getString(R.string.timer_week_fri);
                    break;
                case 6:
                    sat = context.getString(R.string.timer_week_sat);
                    break;
                default:
                    break;
            }
        }
        // Labels join in Monday-first order with Sunday last and no separator besides what the
        // resources hold; e.g. 0x23 gives Monday, Friday, Sunday.
        msg += mon + tues + wed + thur + fri + sat + sun;
        return msg;
    }

    /**
     * Reverses getWeek for the whole-set labels, and otherwise builds the mask from short day
     * names split on the space resource; tokens matching no day are skipped and duplicates set the
     * same bit again.
     */
    public static int getWeekInt(String weekStr, Context context) {
        int weekInt = 0;
        if (weekStr.equals(context.getString(R.string.timer_week_every_day))) {
            weekInt = 0x7f;
        } else if (weekStr.equals(context.getString(R.string.timer_week_no_day))) {
            weekInt = 0x00;
        } else if (weekStr.equals(context.getString(R.string.timer_week_workday))) {  //工作日
            weekInt = 0x3E;
        }else if( weekStr.equals(context.getString(R.string.timer_week_weekend))){  //周末
            weekInt = 0x41;
        } else {
            String[] week;
            week = weekStr.split(context.getString(R.string.space));
            for (int i = 0; i < week.length; i++) {
                if (week[i].trim().equals(context.getString(R.string.timer_week_sun1)))
                    weekInt |= 0x01;
                 else if (week[i].trim().equals(context.getString(R.string.timer_week_mon1)))
                    weekInt |= 0x02;
                 else if (week[i].trim().equals(context.getString(R.string.timer_week_tues1)))
                    weekInt |= 0x04;
                 else if (week[i].trim().equals(context.getString(R.string.timer_week_wed1)))
                    weekInt |= 0x08;
                 else if (week[i].trim().equals(context.getString(R.string.timer_week_thur1)))
                    weekInt |= 0x10;
                 else if (week[i].trim().equals(context.getString(R.string.timer_week_fri1)))
                    weekInt |= 0x20;
                 else if (week[i].trim().equals(context.getString(R.string.timer_week_sat1)))
                    weekInt |= 0x40;

            }
        }
        return weekInt;
    }

    /**
     * Collects the positions of set bits 0 to 6 in ascending order and trims the array to the
     * count found, e.g. 0x41 gives {0, 6}.
     */
    public static int[] weekToArray(int week) {
        int[] weeksday = new int[7];
        int num = 0;
        for (int i = 0; i < 7; i++) {
            int tmp = (week & (1 << i));
            if (tmp != 0) {
                weeksday[num++] = i;
            }
        }
        int[] weeks = new int[num];
        for (int j = 0; j < weeks.length; j++) {
            weeks[j] = weeksday[j];
        }

        return weeks;
    }

    /**
     * Unlike the bitmasks, this array is Monday-first: index 0 is Monday and index 6 is Sunday.
     */
    public static boolean[] weekStrToBoolean(String weekStr, Context context) {
        boolean week[] = new boolean[]{false, false, false, false, false, false, false};

        if (weekStr.equals(context.getString(R.string.timer_week_every_day))) {
            week = new boolean[]{true, true, true, true, true, true, true};
        } else if (weekStr.equals(context.getString(R.string.timer_week_workday))) {
            week = new boolean[]{true, true, true, true, true, false, false};
        } else if (weekStr.equals(context.getString(R.string.timer_week_weekend))) {
            week = new boolean[]{false, false, false, false, false, true, true};
        } else if (weekStr.equals(context.getString(R.string.timer_week_no_day))) {
            week = new boolean[]{false, false, false, false, false, false, false};
        } else {
            String[] weeks;
            weeks = weekStr.split(context.getString(R.string.space));
            // Each token is compared with every short day name, so a token matching none of them
            // leaves all entries false.
            week = new boolean[]{false, false, false, false, false, false, false};
            for (int j = 0; j < weeks.length; j++) {
                if (weeks[j].trim().equals(context.getString(R.string.timer_week_mon1)))
                    week[0] = true;
                if (weeks[j].trim().equals(context.getString(R.string.timer_week_tues1)))
                    week[1] = true;
                if (weeks[j].trim().equals(context.getString(R.string.timer_week_wed1)))
                    week[2] = true;
                if (weeks[j].trim().equals(context.getString(R.string.timer_week_thur1)))
                    week[3] = true;
                if (weeks[j].trim().equals(context.getString(R.string.timer_week_fri1)))
                    week[4] = true;
                if (weeks[j].trim().equals(context.getString(R.string.timer_week_sat1)))
                    week[5] = true;
                if (weeks[j].trim().equals(context.getString(R.string.timer_week_sun1)))
                    week[6] = true;
            }

        }

        return week;
    }

    /**
     * week is expected in the Monday-first layout produced by weekStrToBoolean, with at most seven
     * entries to match the name table.
     */
    public static String weekBooleanToStr(boolean week[], Context context) {

        String weeksday[] = new String[]{
                context.getString(R.string.timer_week_mon),
                context.getString(R.string.timer_week_tues),
                context.getString(R.string.timer_week_wed),
                context.getString(R.string.timer_week_thur),
                context.getString(R.string.timer_week_fri),
                context.getString(R.string.timer_week_sat),
                context.getString(R.string.timer_week_sun)
        };

        String msg = "";
        for (int i = 0; i < week.length; i++) {
            if (week[i]) {
                msg += weeksday[i];
            }
        }

        // The joined full names are compared with the joined forms for all days, workdays and
        // weekend so those collapse to single labels; an empty selection becomes the no-day label.
        msg = msg.trim();
        if (msg.equals(context.getString(R.string.timer_week_every_day1))) {
            msg = context.getString(R.string.timer_week_every_day);
        } else if (msg.equals(context.getString(R.string.timer_week_workday1))) {
            msg = context.getString(R.string.timer_week_workday);
        } else if(msg.equals(context.getString(R.string.timer_week_weekend1))) {
            msg = context.getString(R.string.timer_week_weekend);
        }else if(msg.equals("")){
            msg =  context.getString(R.string.timer_week_no_day);
        }

        return msg;
    }

    /**
     * Out-of-range input returns an empty string; only minutes are zero-padded, so (9, 5) gives
     * 9:05 and (14, 30) gives 14:30.
     */
    public static String formatTime(int hour, int minute) {
        String time = "";
        if (hour < 0 || hour > 23 || minute < 0 || minute > 59)
            return time;
        StringBuffer buffer = new StringBuffer();
        buffer.append(hour).append(":");
        if (minute < 10)
            buffer.append("0");
        buffer.append(minute);
        time = buffer.toString();
        return time;
    }

    /**
     * 获取周几字串
     *
     */
    public static String getWeekDay(Context context, int offsetDay)
    {
        String weekDay = "";

        // Calendar numbers days 1 for Sunday to 7 for Saturday; the formula goes to zero-based,
        // adds offsetDay, wraps by 7 and returns to 1-7, so Friday (6) with offset 2 gives (5 + 2)
        // % 7 + 1 = 1, Sunday.
        Calendar calendar = Calendar.getInstance();
        //0 - 6 对应 周日- 周六
        int weekType = (calendar.get(Calendar.DAY_OF_WEEK) - 1 + offsetDay) % 7 + 1;

        // A sum below zero gives a remainder of zero or less, which matches no case, so the empty
        // string comes back, e.g. Sunday with offset -1.
        switch(weekType){
            case 1:
                weekDay = context.getString(R.string.timer_week_sun1);
                break;
            case 2:
                weekDay = context.getString(R.string.timer_week_mon1);
                break;
            case 3:
                weekDay = context.getString(R.string.timer_week_tues1);
                break;
            case 4:
                weekDay = context.getString(R.string.timer_week_wed1);
                break;
            case 5:
                weekDay = context.getString(R.string.timer_week_thur1);
                break;
            case 6:
                weekDay = context.getString(R.string.timer_week_fri1);
                break;
            case 7:
                weekDay = context.getString(R.string.timer_week_sat1);
                break;
        }

        return weekDay;
    }

    /**
     * 将秒数格式化为日期字串
     */
    public static String getDateBySec(int time){
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_MIN);
        // Multiplying by a long before 1000 keeps the millisecond value out of int range limits;
        // formatted as yyyy-MM-dd HH:mm in the default zone.
        String date = sdf.format(new Date(time*1l*1000));
        return date;
    }

    public static String getDateBySec(int time,String format){
        // A null or empty pattern falls back to FORMAT_MIN.
        if(format==null||format.isEmpty()){
            format = FORMAT_MIN;
        }

        SimpleDateFormat sdf = new SimpleDateFormat(format);
        long strTime = time*1000l;
        String date = sdf.format(new Date(strTime));
        return date;
    }

    /**
     * 描述时间显示
     * @param time 设备时间
     * @return "HH:mm", "昨天", "两天前", "MM-dd"
     */
    public static String getDateDesp(int time){
        String result = "";
        if(time < 0){
            return result;
        }
        // reduce is seconds elapsed since time, and today is seconds elapsed since local midnight,
        // read from the Date hour, minute and second getters.
        int reduce = (int) (System.currentTimeMillis() / 1000 - time);
        Date date = new Date(System.currentTimeMillis());
        int today = date.getHours()*60*60 + date.getMinutes() * 60 + date.getSeconds();
        // Integer division truncates toward zero, so leave counts whole days before today began:
        // at 10:00 (today 36000), 30 hours ago gives (108000 - 36000) / 86400 = 0, yesterday, and
        // 50 hours ago gives 1, the day before.
        int leave = (reduce - today) / 24 / 60 / 60;
        // reduce below today means the time falls after local midnight and shows as HH:mm;
        // anything older than two days, or more than a day in the future, ends up as MM-dd.
        if(reduce < today && leave == 0){
            SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_TIME_SHORT);
            result = sdf.format(new Date(time*1000l));
        }else if(leave == 0){
            result = CLibApplication.getAppContext().getString(R.string.time_day_yesterday);
         }else if(leave == 1){
            result = CLibApplication.getAppContext().getString(R.string.time_day_before);
         }else{
            SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_DAY_SHORT);
        	result = sdf.format(new Date(time*1000l));
        }
        return result;

    }


    /**
     * One formatter shared by every call to getFormatTimeStr; each call re-applies its own
     * pattern, and the last pattern stays set between calls.
     */
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FORMAT_MIN);
    /**
     * 时间转换
     */
    public static String getFormatTimeStr(String strTemplate, long millis)
    {
        String strTime = "";
        // A null or empty template falls back to FORMAT_MIN; millis is epoch milliseconds.
        if(TextUtils.isEmpty(strTemplate))
        {
            strTemplate = FORMAT_MIN;
        }
        simpleDateFormat.applyPattern(strTemplate);
        Date date = new Date(millis);
        strTime = simpleDateFormat.format(date);
        return strTime;
    }
}
