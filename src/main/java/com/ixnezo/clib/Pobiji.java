/*
 * Holds a device's reported state and sends it work-mode, DIY-name and finish commands through
 * static CLib calls, each of which returns the native result. The HX_MODE_* byte codes name the
 * modes passed to startWork and setDiyName.
 */
package com.ixnezo.clib;

public class Pobiji {
	public byte cur_mode;
	public int work_time;
	public byte cur_tmp;
	public byte cur_speed;
	public byte cur_send_finsh;
	public byte cur_send_err;
	
	/**
	 * Mode codes. Only the DIY slots from HX_MODE_DIY1 (10) to HX_MODE_DIY9 (18) can be renamed
	 * through setDiyName.
	 */
	public static byte HX_MODE_GZ = 0;
	public static byte HX_MODE_MH = 1;
	public static byte HX_MODE_SB = 2;
	public static byte HX_MODE_MZ = 3;
	public static byte HX_MODE_ZT = 4;
	public static byte HX_MODE_DJ = 5;
	public static byte HX_MODE_XT = 6;
	public static byte HX_MODE_FR = 7;
	public static byte HX_MODE_DIY = 8;
	public static byte HX_MODE_STOP = 9;
	public static byte HX_MODE_DIY1 = 10;
	public static byte HX_MODE_DIY2 = 11;
	public static byte HX_MODE_DIY3 = 12;
	public static byte HX_MODE_DIY4 = 13;
	public static byte HX_MODE_DIY5 = 14;
	public static byte HX_MODE_DIY6 = 15;
	public static byte HX_MODE_DIY7 = 16;
	public static byte HX_MODE_DIY8 = 17;
	public static byte HX_MODE_DIY9 = 18;

	public String[] name;
	
	public static int startWork(int dev_id, byte mode) {
		return CLib.ClHxCtrlWorkMode(dev_id, mode);
	}

	public static int setDiyName(int dev_id, byte seq, String name) {
		// A slot outside 10..18 returns -5 without calling CLib; for example, seq 9 (HX_MODE_STOP)
		// is refused.
		if (seq < HX_MODE_DIY1 || seq > HX_MODE_DIY9)
			return -5;
		return CLib.ClHxCtrlDiyName(dev_id, seq, name);
	}
	
	public static int finishWork(int dev_id) {
		return CLib.ClHxCtrlWorkFinish(dev_id);
	}

	/**
	 * Builds a one-line debug text of the state fields; name is left out.
	 */
	@Override
	public String toString() {

		return new StringBuffer()
				.append("cur_mode=")
				.append(cur_mode)
				.append("  work_time=")
				.append(work_time)
				.append("  cur_tmp=")
				.append(cur_tmp)
				.append("  cur_speed")
				.append(cur_speed)
				.append("  cur_send_finsh")
				.append(cur_send_finsh)
				.append("  cur_send_err")
				.append(cur_send_err).toString();

	}


}
