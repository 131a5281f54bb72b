/*
 * Plain data holder carrying one notice setting value.
 */
package com.ixnezo.clib;

/**
 * Notice setting of a Hutlon lock.
 */
public class HtlNoticeParam {
	public int sbit_temp;
}
