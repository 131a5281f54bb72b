/*
 * Pairs one formaldehyde statistics snapshot with its history record array.
 */
package com.ixnezo.clib;

/**
 * <p> 描述:甲醛包装类</p>
 */
public class RFCh2oInfo {
    public RFCh2oStat stat;
    public RFCh2oHistoryItem[] items;
}
