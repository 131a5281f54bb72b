/*
 * Remote description holding a TV or set-top-box type code, key counts, fixed and user key arrays,
 * and the matched IR code id.
 */
package com.ixnezo.clib;

public class RcInfo {
	public static final byte RC_TYPE_TV=1;
	public static final byte RC_TYPE_STB=2;
	
	public static final int MAX_USER_KEY_NUM = 45;
	
	public byte d_id;
	public byte fixed_key_num;
	public byte user_def_key_num;
	public boolean is_matched;
	
	public short matched_ir_id;
	
	public RcFixedKeyInfo[] fk;
	public RcUserKeyInfo[] uk;
	
	
}
