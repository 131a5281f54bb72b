/*
 * Progress of a remote-code match: current and maximum step, error, recommended key, cloud flag.
 */
package com.ixnezo.clib;

public class RcMatchStat {
	public byte rc_id;
	public byte type;
	public byte flag;
	public byte action;
	public byte error;
	public byte cur_step;
	public byte max_step;
	public byte recommon_key_id;
	public boolean is_cloud_matching;
}
