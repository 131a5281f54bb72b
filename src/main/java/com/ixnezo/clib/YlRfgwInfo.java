package com.ixnezo.clib;

public class YlRfgwInfo extends BaseRfOemInfo {
	public short key_info;					//钥匙情况：		三个按键，3-bit钥匙数，第4bit快捷关按键是否设定；高4~8bit 是钥匙编号方便删除；
	public byte sos_on;							//紧急呼救功能开启
	public byte alarm_voice;				//告警音
	/**
	 * Stored as a signed byte, so the "no battery" marker -1 fits alongside 0-100.
	 */
	public byte battery;						//电池电量, 0-100 -1 无电池
	public byte power;							//电源电量, 0-100, -1 无电源
	public byte  door_voice;				//开关门提示开关
	public short time;							//时间
	public boolean is_guard;				//快捷布防是否打开
}
