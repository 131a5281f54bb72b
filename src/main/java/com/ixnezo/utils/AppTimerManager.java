/*
 * Debounces repeated actions with three independent static timestamps, one per check method, each
 * compared against System.currentTimeMillis().
 */
package com.ixnezo.utils;

public class AppTimerManager {

    /**
     * 短时间连续点击的时间段, 300ms
     */
    public static final long IN_SHORT_TIME_CLICK = 300;
    /**
     * 短时间退出app, 2s
     */
    public static final long APP_EXIT_TIME_BETTWEEN = 2000;

    /** 保存上次点击时间 */
    private static long lastPress;
    /** 保存上次事件发生时间 */
    private static long lastAppear;
    /** 保存上次事件发生时间 */
    private static long lastSpace;

    /**
     * 检测是否在指定时间内被重复点击
     * @return true: 在指定时间内被点击, false: 视为新一轮点击
     */
    public static boolean clickInTime(long timeValue) {
        boolean isInTime = false;
        long currentTime = System.currentTimeMillis();
        // The timestamp is only refreshed when a press falls outside the window, so the window
        // runs from the last accepted press: with 300, presses at 0, 200 and 350 ms give false,
        // true, false.
        if (currentTime - lastPress < timeValue) {
            isInTime = true;
        } else {
            lastPress = currentTime;
        }
        return isInTime;
    }
    /**
     * 检测指定时间内是否发生某事件 多用于交替发生事件
     * @return true: 在指定时间内发生, false: 视为新的事件
     */
    public static boolean appearInTime(long timeValue) {
        boolean isInTime = false;
        long currentTime = System.currentTimeMillis();
        // The absolute value lets a negative window act like the positive one.
        if (currentTime - lastAppear < Math.abs(timeValue)) {
            isInTime = true;
        } else {
            lastAppear = currentTime;
        }
        return isInTime;
    }
    /**
     * 检测指定时间内是否发生某事件 多用于某个间隔时间内指定事件仅能发生一次
     * @return true: 在指定时间内发生, false: 视为新的事件
     */
    public static boolean inTimeSpace(long timeValue) {
        boolean isInTime = false;
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastSpace < timeValue) {
            isInTime = true;
        } else {
            lastSpace = currentTime;
        }
        return isInTime;
    }
    /**
     * 刷新保存时间, 不会计算是否在指定时间内
     */
    public static void refreshInTimeSpace() {
        // Restarts the inTimeSpace window without reporting, so the next inTimeSpace call within
        // the interval returns true.
        lastSpace = System.currentTimeMillis();
    }
}
