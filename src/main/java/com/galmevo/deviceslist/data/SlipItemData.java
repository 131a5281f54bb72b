package com.galmevo.deviceslist.data;

/**
 * 侧滑栏选项卡数据项
 */
public class SlipItemData {
    
    /**
     * Text shown on the slide item.
     */
    public String mDesc;    //  选项卡文本
    public int mImgId;      //  选项图片id，可选
    public int mBgColor;    //  背景色
    public int mTxtColor;   //  字体色
    
}
