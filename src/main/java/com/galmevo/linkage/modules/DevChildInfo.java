/*
 * Holds one device row with its image path and selection flag.
 */
package com.galmevo.linkage.modules;

import com.ixnezo.clib.DevInfo;

public class DevChildInfo {
    //设备信息类
    public DevInfo devInfo;
    //图片路径
    public String imgPath;
    //是否选中
    public boolean isSelect = false;
}
