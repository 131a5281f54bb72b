/*
 * Turns the raw ppb reading cur_ch2o into mg/m3 and compares it with the standard chosen by std.
 * The conversion multiplies by PPB_TO_STERE_RATE, formats the result to three decimals and parses
 * it back, so every comparison uses the rounded value. For example, 120 ppb gives 0.089592, which
 * becomes "0.090" and then 0.09.
 */
package com.ixnezo.clib;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * <p> 描述:甲醛统计类</p>
 */
public class RFCh2oStat {
    public byte std;
    public boolean valid;
    public static final byte BATTERY_UNKNOWN = 101;
    public static final byte BATTERY_NORMAL = 102;
    public static final byte BATTERY_LOW = 103;
    public byte battery;
    public short cur_ch2o;
    public short thr_ch2o;
    public short period;
    public static final byte STD_CN = 0;
    public static final byte STD_EU = 1;
    public static final byte STD_CUSTOM = 2;
    public static final float STD_CN_V = 0.080f;
    public static final float STD_EU_V = 0.050f;
    /**
     * ppb --> mg/m3 换算比率
     */
    public static final double PPB_TO_STERE_RATE = 0.0007466D;

    public boolean isAlarm() {
        boolean isAlarm = false;

        float cur_mgPerStere = getDensityMgPerStereF();
        // Any std other than 0, 1 or 2 matches no case, so the result stays false.
        switch (std) {
            case STD_CN:
                isAlarm = cur_mgPerStere >= STD_CN_V;
                break;
            case STD_EU:
                isAlarm = cur_mgPerStere >= STD_EU_V;
                break;
            case STD_CUSTOM:
                isAlarm = cur_mgPerStere >= getCusStdMgPerStereF();
                break;
        }

        return isAlarm;
    }

    public int getExceedTimesInt() {
        int exceedTimes = 0;
        float cur_mgPerStere = getDensityMgPerStereF();
        switch (std) {
            case STD_CN:
                // The ratio is cut off toward zero: 0.09 against the CN value 0.08 gives 1.125,
                // which becomes 1.
                exceedTimes = (int) (cur_mgPerStere / STD_CN_V);
                break;
            case STD_EU:
                exceedTimes = (int) (cur_mgPerStere / STD_EU_V);
                break;
            case STD_CUSTOM:
                float usrStanderd = getCusStdMgPerStereF();
                // A custom threshold of zero or less leaves the result at 0 instead of dividing by
                // it.
                if (usrStanderd > 0) {
                    exceedTimes = (int) (cur_mgPerStere / usrStanderd);
                }
                break;
        }
        return exceedTimes;
    }

    /**
     * 用户设置的浓度mg/m3
     */
    public float getCusStdMgPerStereF() {
        // A thr_ch2o of 80 gives 0.08, the same as the CN standard.
        return thr_ch2o / 1000f;
    }

    /**
     * 用户设置的浓度mg/m3
     */
    public String getCusStdMgPerStere() {
        String str = "0.00";
        // Formats to two decimals with a point as the decimal mark; a thr_ch2o of 80 yields
        // "0.08".
        return new DecimalFormat(str, DecimalFormatSymbols.getInstance(Locale.US)).format(getCusStdMgPerStereF());
    }

    public static float getDensityMgPerStereF(int cur_ch2o) {
        return Float.valueOf(getDensityMgPerStere(cur_ch2o));
    }

    public static String getDensityMgPerStere(int cur_ch2o) {
        String str = "0.000";
        // A point is always the decimal mark, so Float.valueOf can parse this text in any locale.
        return new DecimalFormat(str, DecimalFormatSymbols.getInstance(Locale.US)).format(cur_ch2o * PPB_TO_STERE_RATE);
    }

    /**
     * mg/m3 统计
     */
    public float getDensityMgPerStereF() {
        return Float.valueOf(getDensityMgPerStere(cur_ch2o));
    }
}
