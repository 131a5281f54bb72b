/*
 * Holds one air-conditioner control state in public fields and sends it to the native CLib layer
 * through AcSendCtl. Callers share the key, learning-stage and error codes, which are plain int
 * constants.
 */
package com.ixnezo.clib;

public class AirCon {

	public boolean onoff;
	public int ac_type;
	public int mode;
	public int speed;
	public int key_v;
	public int dir;
	public int temp;
	public short[] match_id;
	public int match_id_num;
	public int oldkey_v;

	public static final int AC_KEY_POWER = 0;
	public static final int AC_KEY_MODE = 1;
	public static final int AC_KEY_TEMP = 2;
	public static final int AC_KEY_WIND = 3;
	public static final int AC_KEY_DIR = 4;

	/**
	 * The learning-stage codes sit between CA_BEGIN (1600) and CA_END (1699); CA_BEGIN + 1 through
	 * + 8 give 1601 to 1608.
	 */
	public static final int CA_BEGIN = 1600; /* 学习控制场景开始 */
	public static final int CA_WAIT_IR = CA_BEGIN + 1; /* 等待红外 */
	public static final int CA_WAIT_MATCH = CA_BEGIN + 2; /* 等待匹配 */
	public static final int CA_WAIT_CODE = CA_BEGIN + 3; /* 等待学码 */
	public static final int CA_DONE = CA_BEGIN + 4; /* 学习完成 */
	public static final int CA_CM_CANNEL = CA_BEGIN + 5; /* 取消 */
	public static final int CA_NOT_MATCH = CA_BEGIN + 6; /* 无匹配开关 */
	public static final int CA_SET_OK = CA_BEGIN + 7; /* 设置ok */
	public static final int CA_ERROR = CA_BEGIN + 8; /* 出错 */
	public static final int CA_END = 1699; /* 学习控制场景结束 */

	public static final int ERROR_WAIT_IR_TIMEOUT = 90;
	public static final int ERROR_CLOUD_MATCH_FAILED = 91;
	public static final int ERROR_CLOUD_LIB_TIMEOUT = 92;
	public static final int ERROR_CLOUD_NOT_READY = 93;
	public static final int ERROR_CLOUD_MATCHING = 94;
	public static final int ERROR_CLOUD_LIB_MISSING = 95;
	public static final int ERROR_CLOUD_LIB_SET = 96;

	public static final boolean CANCLE_CONFIG = false;
	public static final boolean DO_CONFIG = true;

	/**
	 * Passes the onoff, temp, mode, speed, dir and key_v fields, together with the given handle,
	 * to CLib.ClAcSendCtl. It logs them and the result to standard output and returns CLib's
	 * result unchanged. It does not send match_id, match_id_num or oldkey_v.
	 */
	public int AcSendCtl(int handle) {
		int ret;

		ret = CLib.ClAcSendCtl(handle, onoff, temp, mode, speed, dir, key_v, 0);

		System.out.println("ac_handle:" + handle + ",onoff:" + onoff + ",temp:"
				+ temp + ",mode:" + mode + ",speed:" + speed + ",dir:" + dir
				+ ",key_v:" + key_v + ",ret:" + ret);

		return ret;
	}
}
