package com.ixnezo.clib;

/**
 * Private data of this RF device: current state and pairing progress.
 */
public class RfWukongInfo {
	public RfWukongStat stat;
	
	public RfWukongPair match_stat;
	
	public final static byte CT_WK_ONOFF     = 0;  //控制 开关
	public final static byte CT_WK_MODE      = 1;   //模式 1 制冷 2 制热 3 除湿 4送风
	public final static byte CT_WK_TEMP      = 2;    //温度 18～30度
	public final static byte CT_WK_WIND      = 3;    //风速 1 低 2 中 3 高
	public final static byte CT_WK_WIND_DIR  = 4;//风向[1,4]
	public final static byte CT_WK_START_MATCH = 5;
	public final static byte CT_WK_STOP_MATCH = 6;
}
