/*
 * Builds hard-coded UserInfo objects, each logged in with a single online, logged-in device and
 * preset status values inside its CommUdpInfo. buildTestUsers puts the wall-heater user at the
 * front of a caller's list. The other builders return users for two other device types and are not
 * called from here.
 */
package com.ixnezo.utils;

import com.ixnezo.clib.ChiffoWall;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.TeLinHeating;
import com.ixnezo.clib.TmcYLInfo;
import com.ixnezo.clib.UserInfo;

import java.util.ArrayList;

public class BuildTestOemUserInfo {
    final public static boolean DEBUG = false;

    /**
     * Inserts at index 0, which shifts existing entries by one. The list must be non-null and
     * allow additions.
     */
    public static void buildTestUsers(ArrayList<UserInfo> users) {
        users.add(0, buildChiffoWall());
    }

    public static UserInfo buildChiffoWall() {
        UserInfo user = new UserInfo();
        user.is_login = true;
        // All three builders use this same value for the user handle and the device handle.
        user.UserHandle = 0x10000001;
        DevInfo dev = new DevInfo();
        dev.is_login = true;
        dev.is_online = true;
        dev.sub_type = 31;
        dev.ext_type = 1;
        dev.handle = 0x10000001;
        dev.nickname = "壁挂炉";
        CommUdpInfo info = new CommUdpInfo();
        ChiffoWall chiffoWall = new ChiffoWall();
        chiffoWall.is_on = true;
        chiffoWall.is_fan_working = true;
        chiffoWall.is_fire_working = true;
        chiffoWall.is_floor_heat_working = true;
        chiffoWall.is_radiator_working = true;
        chiffoWall.is_pump_working = true;
        chiffoWall.is_water_working = true;
        chiffoWall.is_water_mode_on = true;
        chiffoWall.water_setting_temp = 26;
        chiffoWall.water_current_temp = 26;
        chiffoWall.cur_water_pressure = 213;
        info.device_info = chiffoWall;
        dev.com_udp_info = info;
        // Each user gets a one-element device array that holds only the device built above.
        user.dev = new DevInfo[]{dev};
        return user;
    }

    public static UserInfo buildYL() {
        UserInfo user = new UserInfo();
        user.is_login = true;
        user.UserHandle = 0x10000001;
        DevInfo dev = new DevInfo();
        dev.is_login = true;
        dev.is_online = true;
        dev.sub_type = 25;
        dev.ext_type = 1;
        dev.handle = 0x10000001;
        dev.nickname = "测试温控器";
        CommUdpInfo info = new CommUdpInfo();
        TmcYLInfo tmcInfo = new TmcYLInfo();
        tmcInfo.temp = 26;
        tmcInfo.cur_scene = 1;
        tmcInfo.work_mode = 1;
        tmcInfo.onoff = true;
        tmcInfo.room_temp = 23;
        info.device_info = tmcInfo;
        dev.com_udp_info = info;
        user.dev = new DevInfo[]{dev};
        return user;
    }

    public static UserInfo buildTelin() {
        UserInfo user = new UserInfo();
        user.is_login = true;
        user.UserHandle = 0x10000001;
        user.username = "测试用户";
        DevInfo dev = new DevInfo();
        dev.is_login = true;
        dev.is_online = true;
        dev.sub_type = 80;
        dev.ext_type = 1;
        dev.handle = 0x10000001;
        dev.nickname = "采暖器";
        CommUdpInfo info = new CommUdpInfo();
        TeLinHeating tmcInfo = new TeLinHeating();
        tmcInfo.temp = 28;
        // room_temp is written as 26 * 10 = 260, while temp is set directly to 28, so the two
        // fields are on different scales.
        tmcInfo.room_temp = 26 * 10;
        tmcInfo.onoff = true;
        info.device_info = tmcInfo;
        dev.com_udp_info = info;
        user.dev = new DevInfo[]{dev};
        return user;
    }
}
