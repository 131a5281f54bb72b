/*
 * Plain holder for air-conditioner temperature-control settings: mode, limits, hour window and
 * week.
 */
package com.ixnezo.clib;

public class AcTempCtrl {
	public boolean enable; // 是否启用空调控温
	public byte mode; // 0-制冷，1-制暖;
	public byte temp_min; // 温度下限
	public byte temp_max; // 温度上限
	public byte begin_hour;
	public byte end_hour;
	public byte week;
}
