package com.ixnezo.clib;

public class JL3200Lamp {
	/**
	 * Both fields are short, not byte, so they can hold values above 127.
	 */
	public short bright; /*亮度*/
	public short color; /*色温*/
}
