/*
 * Formats half-hour counts into zero-padded HH:MM strings, and day/hour counts into labels built
 * from string resources.
 */
package com.cysabex.wkq.utils;

import android.content.Context;

import com.cysabex.wkq.R;

public class StringFormatutil {
    /**
     * 0.5 小时的索引值 拼接成 12:30 的字符串
     */
    public static String getTime(int item) {
        // The index counts half hours: 25 gives hour 12 and minute 30, so "12:30", and 3 gives
        // "01:30". Only hours below 10 get a leading zero.
        int hour = item / 2;
        int minitue = (item % 2) * 30;
        StringBuffer buffer = new StringBuffer();
        if (hour < 10) {
            buffer.append(0);
            buffer.append(hour);
        } else {
            buffer.append(hour);
        }
        buffer.append(":");
        if (minitue == 0) {
            buffer.append("00");
        } else {
            buffer.append(minitue);
        }
        return buffer.toString();
    }

    /**
     * 拼接时间显示格式，minute 为半小时的个数
     */
    public static String getTime(int hour, int minute) {
        StringBuffer buffer = new StringBuffer();
        if (hour < 10) {
            buffer.append(0);
            buffer.append(hour);
        } else {
            buffer.append(hour);
        }
        buffer.append(":");
        if (minute == 0) {
            buffer.append("00");
        } else {
            // Any nonzero minute is multiplied by 30, so (8, 1) gives "08:30".
            buffer.append(minute * 30);
        }
        return buffer.toString();
    }

    /**
     * 天小时 组合为 指定的 显示字符串
     */
    public static String formatDayHour(Context context, int day, int hour) {
        StringBuffer buffer = new StringBuffer();
        // A zero hour is left out only when there are days. With day 0 the hour part always shows,
        // so (0, 0) yields "0" plus the hour label.
        if (day > 0) {
            if (hour > 0) {
                buffer.append(day + context.getString(R.string.day) + hour + context.getString(R.string.hour));//拼接 2天3小时
            } else {
                buffer.append(day + context.getString(R.string.day));//拼接两天
            }
        } else {
            buffer.append(hour + context.getString(R.string.hour));
        }
        return buffer.toString();
    }

}
