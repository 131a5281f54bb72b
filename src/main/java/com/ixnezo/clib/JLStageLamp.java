/*
 * Holds a stage lamp's on/off flag, a JL_LAMP type code, and a brightness and colour-temperature
 * record.
 */
package com.ixnezo.clib;

public class JLStageLamp {
	public static final byte JL_LAMP_3200 = 4;
	public static final byte JL_LAMP_5400 = 5;
	public static final byte JL_LAMP_ALL_COLOR_TEMP= 6;
	public static final byte JL_LAMP_ALL_COLOR= 7;
	
	public boolean on_off;//舞台灯开关
	public byte lamp_type; //舞台灯类型
	public JL3200Lamp lamp_3200_info;//三色温舞台灯信息
}
