/*
 * Key ids for TV and set-top-box remotes, plus one user-defined key's id, whether it has a stored
 * code, and its name.
 */
package com.ixnezo.clib;

public class RcUserKeyInfo {

	/* 电视键值 */
	public static final byte TV_KEY_ONOFF = 0;
	/**
	 * TV direction keys use the consecutive ids 25 to 28.
	 */
	public static final byte TV_KEY_UP = 25;
	public static final byte TV_KEY_DOWN = 26;
	public static final byte TV_KEY_LEFT = 27;
	public static final byte TV_KEY_RIGHT = 28;
	public static final byte TV_KEY_TVAV = 31;
	public static final byte TV_KEY_VOLUP = 33;
	public static final byte TV_KEY_VOLDOWN = 34;
	public static final byte TV_KEY_CHUP = 35;
	public static final byte TV_KEY_CHDOWN = 36;
	public static final byte TV_KEY_MUTE = 37;
	/**
	 * 0xff cast to byte has the value -1, so compare it as a byte, not as 255.
	 */
	public static final byte ADD_KEY = (byte)0xff;
	/* 机顶盒键值 */
	
	public static final byte STV_KEY_ONOFF = 12;
	public static final byte STV_KEY_CHUP = 13;
	public static final byte STV_KEY_CHDOWN = 14;
	public static final byte STV_KEY_VOLUP = 15;
	public static final byte STV_KEY_VOLDOWN = 16;
	public static final byte STV_KEY_UP = 17;
	public static final byte STV_KEY_DOWN = 18;
	public static final byte STV_KEY_LEFT = 19;
	public static final byte STV_KEY_RIGHT = 20;
	public static final byte STV_KEY_OK = 21;
	public static final byte STV_KEY_EXIT = 22;
	public static final byte STV_KEY_MENU = 23;
	public static final byte STV_KEY_BACK = 28;
	/**
	 * 29, 30 and 46 fit in a byte, so these casts keep the value unchanged.
	 */
	public static final byte STV_KEY_PAGEUP = (byte)29;
	public static final byte STV_KEY_PAGEDOWN = (byte)30;
	public static final byte STV_KEY_HOME = (byte)46;
	
	public byte key_id;
	public boolean has_code;
	public String name;
	
	
}
