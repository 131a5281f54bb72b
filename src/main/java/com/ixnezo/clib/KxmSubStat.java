/*
 * Records one subsystem's spray, compressor and valve bytes, three temperatures and four fault
 * flags.
 */
package com.ixnezo.clib;

public class KxmSubStat {
	public byte spray_stat;
	public byte compress_stat;
	public byte inhale_temp;
	public byte exhaust_temp;
	public byte exv_value;
	public byte scoll_temp;
	public boolean is_low_press_fault;
	public boolean is_high_press_fault;
	public boolean is_over_curr_fault;
	public boolean is_exhault_fault;
}
