/*
 * Holds one first-level linkage group with its image path, device count and select-all flag.
 */
package com.galmevo.linkage.modules;

import com.galmevo.linkage.datas.LnkgModuleConfigExport;

/**
 * 第一种联动联动第一层数据
 */

public class GroupInfo{
    //联动第一层数据类
    public LnkgModuleConfigExport linExport;
    //图片路径
    public String imgPath;
    public  int devNum;
    //是否全选
    public boolean isAllSelect;


}
