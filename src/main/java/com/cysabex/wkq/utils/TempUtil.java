/*
 * Clamps an integer temperature into 5..85, so 90 becomes 85.
 */
package com.cysabex.wkq.utils;

public class TempUtil {
    /**
     * 将温度限制在 5 ~ 85 之间
     */
    public static int getMaxTemp(int temp) {
        return temp < 5 ? 5 : temp > 85 ? 85 : temp;
    }
}
