/*
 * Learning status for one remote key, with learned code bytes and length.
 */
package com.ixnezo.clib;

public class RcKeyLearnStat {
	public byte rc_id;
	public byte type;
	public byte key_id;
	public boolean isLearn;
	public byte code_len;
	public byte code[];
}
