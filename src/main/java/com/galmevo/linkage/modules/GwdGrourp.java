/*
 * Pairs a list of devices with a single device entry.
 */
package com.galmevo.linkage.modules;

import com.ixnezo.clib.DevInfo;

import java.util.ArrayList;

/**
 * 综合设备统计
 */

public class GwdGrourp{

    public ArrayList<DevInfo> devGrourp;
    public DevInfo dev;
}
