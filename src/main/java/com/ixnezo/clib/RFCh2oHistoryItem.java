package com.ixnezo.clib;

/**
 * <p> 描述:甲醛历史记录项</p>
 */
public class RFCh2oHistoryItem {
    /**
     * 记录发生的unix时间戳
     */
    public int time;
    /**
     * ppb值
     */
    public short ch2o;
}
