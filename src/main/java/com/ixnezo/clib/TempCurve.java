/*
 * Plain holder of five byte fields and byte code constants, with no behaviour of its own.
 */
package com.ixnezo.clib;

public class TempCurve {
	public byte time;
	public byte tmp;
	public byte wind;
	public byte dir;

	public byte flag;
	
	public static final byte COMM_TC_OFF = 0x10;
	
	public static final byte ACT_TC_INVALID = 0x00;
	public static final byte ACT_TC_OFF = 0x01;
	public static final byte ACT_TC_COLD = 0x02;
	public static final byte ACT_TC_HOT = 0x03;
}
