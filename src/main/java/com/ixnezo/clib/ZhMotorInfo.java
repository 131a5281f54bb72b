/*
 * Curtain motor data record: the byte constants list the allowed values for type, support_dir, dir
 * and status, and equality looks at the motor percentage alone.
 */
package com.ixnezo.clib;

/**
 * 窗帘电机信息
 */
public class ZhMotorInfo {
	public static final byte DEV_CURTAIN = 0x00;
	public static final byte DEV_SCREEN = 0x01;
	public static final byte DIR_NOT_SUPPORT = 0x00;
	public static final byte DIR_SUPPORT = 0x01;
	public static final byte CURTAIN_LEFT_RIGHT = 0x00;
	public static final byte CURTAIN_UP_DOWN = 0x01;
	public static final byte DIR_NORMAL = 0x00;
	public static final byte DIR_REVERSE = 0x01;
	public static final byte STAT_OPEN = 0x00;
	public static final byte STAT_CLOSE = 0x01;
	public static final byte STAT_STOP = 0x03;

	public byte index;   //电机索引 从0 开始
	public byte type;   //设备类型 DEV_XXX
	public byte support_dir;   //设备是否支持两个方向 dir_support_xxx
	public byte dir;   //窗帘属性 curtain_xxx,dir_xxx
	public byte status;   //设备的状态  stat_xxx
	public byte percent;   //电机的百分比0-100  0 关闭
	public int magic; //用此值来区分版本兼容 该值不等于之前的手机端可实现一些提示 例如完全控制
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if(o!=null && o instanceof ZhMotorInfo) {
			ZhMotorInfo obj = (ZhMotorInfo) o;
			// Motors with different index, type or status but the same percent are equal; for
			// example, two motors both at 50 compare equal.
			if(this == obj || percent == obj.percent) {
				result = true;
			}
		}
		return result;
	}
}
